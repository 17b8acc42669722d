/*
 * Tests the interstitial ad end to end under Robolectric against the local ad server from
 * StandInAdServer. loadedAd builds an ad whose listener appends each callback as a word to the
 * shared events list, then loads it and waits for one new callback. show calls showAd and builds
 * MinevelInterstitialActivity from the intent the host activity recorded. The test checks the ad
 * request form, the full-screen web view and dismiss button, and that a landscape change keeps the
 * same activity and web view. It also checks that the dismiss button and back each end a showing,
 * and that a dismissed ad starts nothing until it is loaded again.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MinevelInterstitialAdTest {

    /**
     * Shared by every listener this class creates and never cleared, so counts in the test include
     * callbacks from earlier loads.
     */
    private final List<String> events = new ArrayList<>();

    private MinevelInterstitialAd loadedAd(Activity activity) throws Exception {
        MinevelInterstitialAd ad = new MinevelInterstitialAd(activity, new MinevelAdUnitIdentifier("interstitial"),
                new MinevelInterstitialAd.EventListener() {
                    public void onAdLoaded(MinevelInterstitialAd ad) { events.add("loaded"); }
                    public void onAdNoBid(MinevelInterstitialAd ad) { events.add("no bid"); }
                    public void onAdLoadFail(MinevelError error, MinevelInterstitialAd ad) { events.add("load fail " + error); }
                    public void onDismiss(MinevelInterstitialAd ad) { events.add("dismiss"); }
                });
        ad.setNetworkHost(StandInAdServer.host());
        // Showing before any load must start no activity, which the next line checks.
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.loadAd("interstitial");
        // Taking the size before the load makes the wait end on the first new callback, whatever
        // the list already held.
        int loads = events.size();
        await(() -> events.size() > loads);
        return ad;
    }

    /** Shows the ad and returns its running activity. */
    private ActivityController<MinevelInterstitialActivity> show(Activity activity, MinevelInterstitialAd ad) {
        // Robolectric records a started activity's intent instead of launching it, so the activity
        // is built from that intent here.
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MinevelInterstitialActivity.class, intent).setup();
    }

    @Test
    public void interstitialShowsFullScreenAndDismissButtonOrBackEndsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MinevelInterstitialAd ad = loadedAd(activity);
        List<String> adRequests = hits("POST /v1/sdk/ad");
        // Request lines pile up for the whole class loader, so the last one is the one this load
        // sent.
        assertTrue(adRequests.get(adRequests.size() - 1).contains("&zoneid=interstitial&interstitial=1"));

        ActivityController<MinevelInterstitialActivity> controller = show(activity, ad);
        MinevelInterstitialActivity shown = controller.get();
        RelativeLayout container = shown.findViewById(R.id.minevel_sdk_interstitial_container);
        MinevelInterstitialWebView webView = (MinevelInterstitialWebView) container.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Stand-in interstitial"));
        assertSame(container.getChildAt(1), shown.findViewById(R.id.imgBtnDismiss));
        Configuration landscape = new Configuration(shown.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Getting back the same activity and the same first child after the change shows that the
        // activity handles the rotation itself and keeps its web view alive.
        controller.configurationChange(landscape);
        assertSame(shown, controller.get());
        assertSame(webView, container.getChildAt(0));
        assertFalse(shadowOf(webView).wasDestroyCalled());
        shown.findViewById(R.id.imgBtnDismiss).performClick();
        assertTrue(shown.isFinishing());
        // Once dismissed, the ad has nothing to show, so no second activity starts.
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ad.loadAd("interstitial");
        // The list holds "loaded" and "dismiss" from the first showing, so a third entry means
        // this load has reported.
        await(() -> events.size() == 3);
        shown = show(activity, ad).get();
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        // Each showing gives one "loaded" and one "dismiss", whether it ended by the button or by
        // back.
        assertEquals(Arrays.asList("loaded", "dismiss", "loaded", "dismiss"), events);
    }
}
