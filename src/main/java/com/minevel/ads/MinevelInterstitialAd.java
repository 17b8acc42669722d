/*
 * Loads an interstitial creative into a new full-screen web view and later passes that view to
 * MinevelInterstitialActivity. The base class reports load results here, because the constructor
 * registers this object as its listener. onBaseAdLoaded builds and fills the web view, and showAd
 * hands it over in an intent bundle and clears the field. Because of that hand-over, a second
 * showAd after one load only logs. Dismissal from the activity comes back through the web view's
 * listener to onDismiss.
 */
package com.minevel.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.minevel.ads.common.AdUnitIdentifier;
import com.minevel.ads.common.AdUrlGenerator;
import com.minevel.ads.common.MinevelDataKeys;
import com.minevel.ads.common.ObjectWrapperForBinder;

import org.json.JSONException;

/**
 * Loads an interstitial ad into a {@link MinevelInterstitialWebView} and shows it full screen in
 * {@link MinevelInterstitialActivity}.
 *
 * <p>Call {@link #loadAd(String)}, then {@link #showAd()} after onAdLoaded, from an Activity
 * context.</p>
 */
public class MinevelInterstitialAd extends MinevelBaseAd implements MinevelBaseAd.BaseAdEventListener {

    public interface EventListener {
        void onAdLoaded(MinevelInterstitialAd minevelInterstitialAd);

        void onAdNoBid(MinevelInterstitialAd minevelInterstitialAd);

        void onAdLoadFail(MinevelError error, MinevelInterstitialAd minevelInterstitialAd);

        void onDismiss(MinevelInterstitialAd minevelInterstitialAd);
    }

    /**
     * Final and set once, so every web view made by a later load reports its dismissal to the same
     * listener.
     */
    private final EventListener mEventListener;
    private MinevelInterstitialWebView mMinevelInterstitialWebView;

    public MinevelInterstitialAd(Context context, @NonNull AdUnitIdentifier adUnitId, EventListener eventListener) {
        super(context, adUnitId);
        // Routes the base class's load results to onBaseAdLoaded and onBaseAdLoadFail.
        this.setBaseAdEventListener(this);
        mEventListener = eventListener;
    }

    /**
     * Starts the activity with the loaded creative. Each load can be shown once; before a load
     * this only logs.
     */
    public void showAd() {
        if (!isLoaded() || mMinevelInterstitialWebView == null) {
            Minevel.log("[Minevel SDK]", "You are trying to show interstitial ad before it is ready");
            return;
        }
        Intent intent = new Intent(getContext(), MinevelInterstitialActivity.class);
        Bundle bundle = new Bundle();
        // The web view is a live object, so it travels wrapped in a Binder rather than being
        // parcelled into the bundle.
        bundle.putBinder(MinevelDataKeys.INTERSTITIAL_BUNDLE_BINDER, new ObjectWrapperForBinder(mMinevelInterstitialWebView));
        intent.putExtra(MinevelDataKeys.INTERSTITIAL_INTENT_EXTRA_BUNDLE, bundle);
        // Starting an activity from this context needs the Activity context that the class comment
        // asks for.
        getContext().startActivity(intent);
        // The activity destroys the web view when it ends.
        mMinevelInterstitialWebView = null;
    }

    @Override
    public String getAdUri() {
        String predictId = MinevelPredictCache.getInstance().getActivatedPredictId(getAdUnitId());
        // Unlike the banner request, this one adds the interstitial flag before the predict id.
        AdUrlGenerator adUrlGenerator = new AdUrlGenerator(getContext(), getNetworkHost(), getAdPath())
                .withZoneId(getZoneId())
                .withInterstitialFlag()
                .withPredictId(predictId);
        return adUrlGenerator.generateUrlString();
    }

    @Override
    public void onBaseAdLoaded(MinevelBaseAd ad, boolean isNoBid) {
        if (isNoBid) {
            mEventListener.onAdNoBid(this);
            return;
        }
        String creative;
        try {
            // The same path as the banner's creative: adUnits[0].ad.html, where any missing key
            // becomes INVALID_JSON.
            creative = getAdJSON().getJSONArray("adUnits").getJSONObject(0).getJSONObject("ad").getString("html");
        } catch (JSONException e) {
            mEventListener.onAdLoadFail(MinevelError.INVALID_JSON, this);
            return;
        }
        // A fresh web view is made for each load, which replaces any view from an earlier load
        // that was not shown.
        mMinevelInterstitialWebView = new MinevelInterstitialWebView(getContext(), new MinevelInterstitialWebView.EventListener() {
            @Override
            public void onDismiss() {
                mEventListener.onDismiss(MinevelInterstitialAd.this);
            }
        });
        // Match-parent layout params let the view fill the activity it is later placed in.
        mMinevelInterstitialWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Loaded at once with an about:blank base, before the view is shown, so the creative is
        // ready when showAd runs.
        mMinevelInterstitialWebView.loadDataWithBaseURL("about:blank", creative, "text/html", "utf-8", null);
        mEventListener.onAdLoaded(this);
    }

    @Override
    public void onBaseAdLoadFail(MinevelError minevelError) {
        mEventListener.onAdLoadFail(minevelError, this);
    }
}
