/*
 * Gives tests a native or banner ad that has already loaded. Each builder points the ad at
 * StandInAdServer.host(), starts the load and returns only after await sees "loaded" in the
 * recorded events. A callback list that a test passes in can then be checked for later events such
 * as clicks.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Native and banner ads loaded from the stand-in ad server, with their callbacks recorded. */
final class LoadedAds {

    /**
     * The binder puts the title in text1 and the icon in icon, with the other fields left out by
     * their 0 ids.
     */
    static MinevelNativeAd nativeAd(Context context, NativeAdEvents listener) throws Exception {
        MinevelNativeAd ad = new MinevelNativeAd(context, new MinevelAdUnitIdentifier("native-row"), listener);
        ad.setNetworkHost(StandInAdServer.host());
        ad.setViewBinder(new MinevelNativeViewBinder(android.R.layout.activity_list_item,
                android.R.id.text1, 0, 0, 0, android.R.id.icon, 0));
        ad.loadAd("native");
        await(() -> listener.events.contains("loaded"));
        return ad;
    }

    /**
     * Each callback becomes one string; for example a click failure with
     * NO_AVAILABLE_ACTIVITY_FOR_INTENT is recorded as "click fail
     * NO_AVAILABLE_ACTIVITY_FOR_INTENT".
     */
    static MinevelBannerAd bannerAd(Context context, List<String> events) throws Exception {
        MinevelBannerAd ad = new MinevelBannerAd(context, new MinevelAdUnitIdentifier("banner"), new MinevelBannerAd.EventListener() {
            public void onAdLoaded(MinevelBannerAd ad) { events.add("loaded"); }
            public void onAdNoBid(MinevelBannerAd ad) { events.add("no bid"); }
            public void onAdLoadFail(MinevelError error, MinevelBannerAd ad) { events.add("load fail " + error); }
            public void onAdClick(MinevelBannerAd ad) { events.add("click"); }
            public void onAdClickFail(MinevelError error, MinevelBannerAd ad) { events.add("click fail " + error); }
        });
        ad.setNetworkHost(StandInAdServer.host());
        ad.loadAd("banner");
        await(() -> events.contains("loaded"));
        return ad;
    }

    /**
     * For tests that only need the loaded ad, the events go to a new list that the caller never
     * sees.
     */
    static MinevelBannerAd bannerAd(Context context) throws Exception {
        return bannerAd(context, new ArrayList<>());
    }

    /**
     * Only the static builders are used; the class is never instantiated.
     */
    private LoadedAds() {
    }
}
