/*
 * Loads a banner through MinevelBaseAd and shows it in a web view created up front, so getView can
 * be placed in a layout before or after loading. The base class reports results to onBaseAdLoaded
 * or onBaseAdLoadFail, because the constructor registers this object as its listener. A bid's JSON
 * yields the creative HTML and the click URL, both read from the first entry of "adUnits". A tap
 * on the web view reaches openClickDestination, which opens the click URL in the browser chosen by
 * Minevel's browser agent and reports a click or click failure.
 */
package com.minevel.ads;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.minevel.ads.common.AdUnitIdentifier;
import com.minevel.ads.common.AdUrlGenerator;
import com.minevel.ads.common.BrowserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to load banner ads: the creative HTML shows in a {@link MinevelBannerWebView}.
 */
public class MinevelBannerAd extends MinevelBaseAd implements MinevelBaseAd.BaseAdEventListener {

    /**
     * Public interface for communication between a {@link MinevelBannerAd} and the object which implements the interface.
     */
    public interface EventListener {
        void onAdLoaded(MinevelBannerAd minevelBannerAd);

        void onAdNoBid(MinevelBannerAd minevelBannerAd);

        void onAdLoadFail(MinevelError error, MinevelBannerAd minevelBannerAd);

        void onAdClick(MinevelBannerAd minevelBannerAd);

        void onAdClickFail(MinevelError error, MinevelBannerAd minevelBannerAd);
    }

    private EventListener mEventListener;
    private BrowserUtil mBrowserUtil;
    private MinevelBannerWebView mMinevelBannerWebView;

    public MinevelBannerAd(Context context, @NonNull AdUnitIdentifier adUnitId, EventListener eventListener) {
        super(context, adUnitId);
        // Without this registration the base class would have no listener for its load results,
        // and none of the callbacks below would fire.
        this.setBaseAdEventListener(this);

        mEventListener = eventListener;
        mBrowserUtil = new BrowserUtil(context);
        // The click handler is bound here, so every tap on this web view goes to
        // openClickDestination for the ad's whole life.
        mMinevelBannerWebView = new MinevelBannerWebView(context, new MinevelBannerWebView.EventListener() {
            @Override
            public void onClick() {
                openClickDestination();
            }
        });
    }

    @Override
    public void destroy() {
        // The web view is destroyed before the base class, which this method's super call tears
        // down last.
        mMinevelBannerWebView.destroy();
        mBrowserUtil = null;
        super.destroy();
    }

    /**
     * Gets the web view that shows the banner.
     * @return The {@link MinevelBannerWebView} of the ad.
     */
    public MinevelBannerWebView getView() {
        return mMinevelBannerWebView;
    }

    @Override
    public String getAdUri() {
        // Adds the predict id that the cache has activated for this ad unit, tying the request to
        // an earlier prediction.
        String predictId = MinevelPredictCache.getInstance().getActivatedPredictId(getAdUnitId());
        AdUrlGenerator adUrlGenerator = new AdUrlGenerator(getContext(), getNetworkHost(), getAdPath())
                .withZoneId(getZoneId())
                .withPredictId(predictId);
        return adUrlGenerator.generateUrlString();
    }

    private JSONObject getAd() throws JSONException {
        // A missing "adUnits", empty array, or missing "ad" throws JSONException; the callers
        // below turn that into INVALID_JSON.
        return getAdJSON().getJSONArray("adUnits").getJSONObject(0).getJSONObject("ad");
    }

    public String getCreative() throws JSONException {
        return getAd().getString("html");
    }

    public String getClickDestinationUrl() throws JSONException {
        return getAd().getString("clk");
    }

    private void openClickDestination() {
        try {
            // NATIVE turns the in-app browser off and every other agent turns it on; under IN_APP
            // the tests see MinevelBrowserActivity started with the click URL.
            if (Minevel.getBrowserAgent() == Minevel.BrowserAgent.NATIVE) {
                mBrowserUtil.disableInternalBrowser();
            } else {
                mBrowserUtil.enableInternalBrowser();
            }
            // A false result from tryToOpenUrl means no activity could take the URL, reported as
            // NO_AVAILABLE_ACTIVITY_FOR_INTENT.
            if (mBrowserUtil.tryToOpenUrl(getClickDestinationUrl())) {
                mEventListener.onAdClick(this);
            } else {
                mEventListener.onAdClickFail(MinevelError.NO_AVAILABLE_ACTIVITY_FOR_INTENT, this);
            }
        } catch (JSONException e) {
            mEventListener.onAdClickFail(MinevelError.INVALID_JSON, this);
        }
    }

    @Override
    public void onBaseAdLoaded(MinevelBaseAd ad, boolean isNoBid) {
        // A no bid stops here, so neither the creative nor onAdLoaded is reached.
        if (isNoBid) {
            mEventListener.onAdNoBid(this);
            return;
        }
        // Final so the attach listener below can capture it for a later load.
        final String creative;
        try {
            creative = getCreative();
        } catch (JSONException e) {
            mEventListener.onAdLoadFail(MinevelError.INVALID_JSON, this);
            return;
        }
        // The web view can load only once it is attached to a window.
        if (mMinevelBannerWebView.isAttachedToWindow()) {
            mMinevelBannerWebView.loadCreative(creative);
        } else {
            mMinevelBannerWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Removing itself first means a later detach and re-attach does not load the
                    // creative again.
                    view.removeOnAttachStateChangeListener(this);
                    mMinevelBannerWebView.loadCreative(creative);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
        // Fires as soon as the creative is parsed, even when the web view will only load it after
        // being attached.
        mEventListener.onAdLoaded(this);
    }

    @Override
    public void onBaseAdLoadFail(MinevelError minevelError) {
        mEventListener.onAdLoadFail(minevelError, this);
    }
}
