/*
 * Supplies device identifiers for ad requests: advertising ID info from Google Play services and
 * mobile network details from TelephonyManager. The advertising info is fetched on a new thread,
 * stored in a field and then handed to the listener. getCachedAdInfo returns whatever was last
 * stored or set, which stays null until a fetch succeeds or setCachedAdInfo is called. The network
 * getters return an empty string when no TelephonyManager was obtained.
 */
package com.minevel.ads.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class Identifier {

    private Context mContext;
    private TelephonyManager mTelManager;

    private AdvertisingIdClient.Info mAdInfo = null;

    public Identifier(Context context) {
        mContext = context;

        try {
            // Any failure is printed and leaves mTelManager null, which the getters below treat as
            // no network data.
            mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Need to fetch ad info in a background thread since Google doesn't allow to do that in a main
     * thread...
     */
    public void getAdInfo(final EventListener eventListener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On any of the three caught failures the field keeps its earlier value, which
                    // may be null.
                    mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                // The listener runs on this background thread, not on the caller's thread, and is
                // called even when the fetch failed.
                eventListener.onAdInfoFetched(mAdInfo);
            }
        })).start();
    }

    public AdvertisingIdClient.Info getCachedAdInfo() {
        return mAdInfo;
    }

    public void setCachedAdInfo(AdvertisingIdClient.Info adInfo) {
        mAdInfo = adInfo;
    }

    public String getTelCountry() {
        if (mTelManager != null) {
            return mTelManager.getNetworkCountryIso();
        } else {
            return "";
        }
    }

    public String getTelNetworkOperator() {
        if (mTelManager != null) {
            return mTelManager.getNetworkOperator();
        } else {
            return "";
        }
    }

    public String getTelNetworkOperatorName() {
        if (mTelManager != null) {
            return mTelManager.getNetworkOperatorName();
        } else {
            return "";
        }
    }

    /**
     * Receives the fetch result; adInfo may be null.
     */
    public interface EventListener {
        void onAdInfoFetched(AdvertisingIdClient.Info adInfo);
    }

}
