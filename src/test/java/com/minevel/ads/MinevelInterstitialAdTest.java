package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinevelInterstitialAdTest {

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
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.loadAd("interstitial");
        int loads = events.size();
        await(() -> events.size() > loads);
        return ad;
    }

    /** Shows the ad and returns its running activity. */
    private MinevelInterstitialActivity show(Activity activity, MinevelInterstitialAd ad) {
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MinevelInterstitialActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialShowsFullScreenAndDismissButtonOrBackEndsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MinevelInterstitialAd ad = loadedAd(activity);
        List<String> adRequests = hits("POST /v1/sdk/ad");
        assertTrue(adRequests.get(adRequests.size() - 1).contains("&zoneid=interstitial&interstitial=1"));

        MinevelInterstitialActivity shown = show(activity, ad);
        RelativeLayout container = shown.findViewById(R.id.minevel_sdk_interstitial_container);
        MinevelInterstitialWebView webView = (MinevelInterstitialWebView) container.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Stand-in interstitial"));
        assertSame(container.getChildAt(1), shown.findViewById(R.id.imgBtnDismiss));
        shown.findViewById(R.id.imgBtnDismiss).performClick();
        assertTrue(shown.isFinishing());
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ad.loadAd("interstitial");
        await(() -> events.size() == 3);
        shown = show(activity, ad);
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        assertEquals(Arrays.asList("loaded", "dismiss", "loaded", "dismiss"), events);
    }
}
