/*
 * Loads a banner in a Robolectric activity and follows it from loading to clicks. The test checks
 * that no creative reaches the web view before it is attached, and that the creative is loaded
 * once the view is attached. Taps then open the click URL in the in-app browser or fail under the
 * native agent, and the recorded events are checked in order. The browser agent is reset after
 * each test.
 */
package com.minevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.minevel.ads.common.MinevelBrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinevelBannerAdTest {

    /**
     * The test switches to NATIVE, so restoring IN_APP keeps that setting from reaching other
     * tests.
     */
    @After
    public void resetBrowserAgent() {
        Minevel.setBrowserAgent(Minevel.BrowserAgent.IN_APP);
    }

    /**
     * A press and release at the same point, pressMs apart, starting at event time 1000.
     */
    private static void tap(MinevelBannerWebView view, long pressMs) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000 + pressMs, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void bannerShowsItsCreativeOnceAttachedAndTapsOpenTheClickUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        MinevelBannerAd ad = LoadedAds.bannerAd(activity, events);
        MinevelBannerWebView view = ad.getView();
        // Loaded but not yet attached, so the creative is still waiting for the attach listener.
        assertNull(shadowOf(view).getLastLoadDataWithBaseURL());

        activity.setContentView(view);
        // Idling runs the attach callback, which loads the creative.
        shadowOf(Looper.getMainLooper()).idle();
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html><head></head><body style=\"margin:0;padding:0\"><div "));
        assertTrue(html, html.contains(">Stand-in banner</div></body></html>"));

        // A 100 ms tap under IN_APP starts MinevelBrowserActivity with the click URL as its extra.
        tap(view, 100);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MinevelBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(StandInAdServer.host() + "/click/banner", intent.getStringExtra(MinevelBrowserActivity.EXTRA_URL));
        // This 600 ms press adds no event, as the final list shows, so a press that long is not
        // taken as a click.
        tap(view, 600);
        Minevel.setBrowserAgent(Minevel.BrowserAgent.NATIVE);
        // Under NATIVE no activity handles the URL in this test, so the tap is reported as a click
        // failure.
        tap(view, 100);
        assertEquals(Arrays.asList("loaded", "click", "click fail NO_AVAILABLE_ACTIVITY_FOR_INTENT"), events);
    }
}
