/*
 * Builds ad-request URLs by appending query parameters to the mUriBuilder inherited from
 * MinevelUrlGenerator. Each with-method adds at most one parameter and returns this, so calls
 * chain before the result is built.
 */
package com.minevel.ads.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * This class is the final built url generator for ad requests.
 */
public class AdUrlGenerator extends MinevelUrlGenerator {
    private static final String KEY_ZONE_ID = "zoneid";
    private static final String KEY_AD_UNIT_WIDTH = "w";
    private static final String KEY_AD_UNIT_HEIGHT = "h";
    private static final String KEY_INTERSTITIAL_FLAG = "interstitial";
    private static final String KEY_PREDICT_ID = "predictid";

    public AdUrlGenerator(Context context, String host, String path) {
        super(context, host, path);
    }

    public AdUrlGenerator withZoneId(String zoneId) {
        mUriBuilder.appendQueryParameter(KEY_ZONE_ID, zoneId);
        return this;
    }

    public AdUrlGenerator withAdUnitWidth(String adUnitWidth) {
        mUriBuilder.appendQueryParameter(KEY_AD_UNIT_WIDTH, adUnitWidth);
        return this;
    }

    public AdUrlGenerator withAdUnitHeight(String adUnitHeight) {
        mUriBuilder.appendQueryParameter(KEY_AD_UNIT_HEIGHT, adUnitHeight);
        return this;
    }

    /**
     * The flag is sent as "1"; not calling this method leaves the parameter out.
     */
    public AdUrlGenerator withInterstitialFlag() {
        mUriBuilder.appendQueryParameter(KEY_INTERSTITIAL_FLAG, "1");
        return this;
    }


    /**
     * A null predictId adds no parameter at all, rather than an empty one.
     */
    public AdUrlGenerator withPredictId(String predictId) {
        if(predictId != null){
            mUriBuilder.appendQueryParameter(KEY_PREDICT_ID, predictId);
        }
        return this;
    }

    /**
     * Landscape adds so=l and portrait adds so=p. Any other value, such as
     * Configuration.ORIENTATION_UNDEFINED, adds no so parameter.
     */
    public AdUrlGenerator withOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mUriBuilder.appendQueryParameter("so", "l");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mUriBuilder.appendQueryParameter("so", "p");
        }
        return this;
    }
}
