/*
 * Gives the native ad tests one listener whose list they read and clear, where each callback adds
 * one word and errors are written as "load fail", "impression fail" or "click fail" followed by
 * the error.
 */
package com.minevel.ads;

import java.util.ArrayList;
import java.util.List;

/** Records a native ad's callbacks, in order, as short words. */
class NativeAdEvents implements MinevelNativeAd.EventListener {

    /**
     * Appended to on each callback in call order and never cleared here; the tests clear it
     * between steps.
     */
    final List<String> events = new ArrayList<>();

    public void onAdLoaded(MinevelNativeAd ad) { events.add("loaded"); }
    public void onAdNoBid(MinevelNativeAd ad) { events.add("no bid"); }
    public void onAdLoadFail(MinevelError error, MinevelNativeAd ad) { events.add("load fail " + error); }
    public void onAdShown(MinevelNativeAd ad) { events.add("shown"); }
    public void onImpressionRecorded(MinevelNativeAd ad) { events.add("impression"); }
    public void onImpressionRecordFail(MinevelError error, MinevelNativeAd ad) { events.add("impression fail " + error); }
    public void onAdClick(MinevelNativeAd ad) { events.add("click"); }
    public void onAdClickFail(MinevelError error, MinevelNativeAd ad) { events.add("click fail " + error); }
}
