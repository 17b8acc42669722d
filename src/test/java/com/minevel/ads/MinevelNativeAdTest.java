/*
 * Tests native ad loading, failure reporting, rendering, impression tracking and clicks against
 * the local ad server from StandInAdServer. Every ad here shares one NativeAdEvents listener. The
 * load helper clears its list, loads a zone, drives the main looper until the first callback
 * arrives, and returns that word. Minevel's test mode and browser agent are global, so the @After
 * method puts them back before the next test runs.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevel.ads.common.MinevelBrowserActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinevelNativeAdTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NativeAdEvents listener = new NativeAdEvents();
    /**
     * This is the listener's own list, so clearing it here also clears what the listener writes
     * to.
     */
    private final List<String> events = listener.events;
    private String host;

    @Before
    public void startServer() throws Exception {
        // The server starts on the first call in this class loader, and later calls return the
        // same host.
        host = StandInAdServer.host();
    }

    @After
    public void resetSettings() {
        Minevel.setTestMode(false);
        Minevel.setBrowserAgent(Minevel.BrowserAgent.IN_APP);
    }

    private MinevelNativeAd newAd() {
        MinevelNativeAd ad = new MinevelNativeAd(context, new MinevelAdUnitIdentifier("native-test"), listener);
        ad.setNetworkHost(host);
        return ad;
    }

    /** Loads the zone (null: none) and returns the one load result. */
    private String load(MinevelNativeAd ad, String zoneId) {
        // Clearing first makes the returned event belong to this load and not to an earlier one.
        events.clear();
        ad.loadAd(zoneId);
        await(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void loadCachesTheImagesBeforeReportingLoaded() {
        assertEquals("loaded", load(newAd(), "native"));

        for (String image : Arrays.asList("/img/icon.png", "/img/main.png", "/img/privacy.png")) {
            // The check runs right after the loaded event, so it proves that each image was
            // already cached by the time loaded was reported; keys are the host plus the image
            // path.
            assertNotNull(image, Minevel.getBitmapCache().getBitmap(host + image));
        }
    }

    @Test
    public void loadReportsNoBidAndEachFailureWithItsCode() {
        MinevelNativeAd ad = newAd();
        // A null zone fails with ZONE_ID_ERROR; each of the other zone ids makes the server answer
        // differently, and every answer is reported with its own code.
        assertEquals("load fail ZONE_ID_ERROR", load(ad, null));
        assertEquals("no bid", load(ad, "no-such-zone"));
        assertEquals("load fail BAD_REQUEST", load(ad, "404"));
        assertEquals("load fail INTERNAL_SERVER_ERROR", load(ad, "503"));
        assertEquals("load fail INVALID_JSON", load(newAd(), "bad-json"));
        assertEquals("load fail NETWORK_ERROR", load(newAd(), "broken-image"));
        // In NO_BID test mode even the "native" zone, which loads in the first test, reports no
        // bid.
        Minevel.setTestMode(Minevel.TestMode.NO_BID);
        assertEquals("no bid", load(newAd(), "native"));
    }

    @Test
    public void loadWithExternalCacheSkipsTheImagesAndRendersThemLater() {
        MinevelNativeAd ad = newAd();
        ad.setZoneId("broken-image");
        // The "broken-image" zone fails a normal load with NETWORK_ERROR, but this call reports
        // loaded because it does not fetch the images first.
        ad.loadAdWithExternalCache();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);

        // Arguments follow the order used below: the layout, then the ids for title, text, call to
        // action, main image, icon and privacy icon; 0 leaves a field unbound, so only the title
        // and icon are set.
        ad.setViewBinder(new MinevelNativeViewBinder(android.R.layout.activity_list_item,
                android.R.id.text1, 0, 0, 0, android.R.id.icon, 0));
        ImageView icon = ad.getAdView().findViewById(android.R.id.icon);
        // Here the icon is fetched only after the view is built, so the drawable appears some
        // looper turns later.
        await(() -> icon.getDrawable() != null);
    }

    @Test
    public void renderedViewFillsFieldsTracksOnceAndOpensClicks() throws Exception {
        MinevelNativeAd ad = newAd();
        load(ad, "native");
        // Layout 0 with ids 1 to 6 matches the ids the loop below gives to title, text, call to
        // action, main, icon and privacy icon, so renderAdView fills the views built here.
        ad.setViewBinder(new MinevelNativeViewBinder(0, 1, 2, 3, 4, 5, 6));
        LinearLayout view = new LinearLayout(context);
        TextView title = new TextView(context);
        TextView text = new TextView(context);
        Button callToAction = new Button(context);
        ImageView main = new ImageView(context);
        ImageView icon = new ImageView(context);
        ImageView privacyIcon = new ImageView(context);
        int id = 1;
        for (android.view.View child : Arrays.asList(title, text, callToAction, main, icon, privacyIcon)) {
            child.setId(id++);
            view.addView(child);
        }

        ad.renderAdView(view);

        assertEquals("Stand-in native ad", title.getText().toString());
        assertEquals("Served by the stand-in ad server", text.getText().toString());
        assertEquals("Open", callToAction.getText().toString());
        assertNotNull(main.getDrawable());
        assertNotNull(icon.getDrawable());
        assertNotNull(privacyIcon.getDrawable());

        // Impression lines pile up across tests, so the count before this showing is the baseline.
        int impressions = hits("GET /track/impression").size();
        events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching the view to a window is what leads to the shown and impression callbacks
        // awaited next.
        activity.setContentView(view);
        await(() -> events.contains("impression"));
        ((ViewGroup) view.getParent()).removeView(view);
        // Re-attaching gives a second "shown" but no second impression, and the server line count
        // below rises by exactly one.
        activity.setContentView(view);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("shown", "impression", "shown"), events);
        assertEquals(impressions + 1, hits("GET /track/impression").size());

        events.clear();
        callToAction.performClick();
        assertBrowserOpened(host + "/click/native");
        privacyIcon.performClick();
        assertBrowserOpened(host + "/privacy");
        // With the native agent, a click on the whole view reports "click" and then fails with
        // NO_AVAILABLE_ACTIVITY_FOR_INTENT, and no SDK browser opens.
        Minevel.setBrowserAgent(Minevel.BrowserAgent.NATIVE);
        view.performClick();
        assertEquals(Arrays.asList("click", "click fail NO_AVAILABLE_ACTIVITY_FOR_INTENT"), events);
    }

    private void assertBrowserOpened(String url) {
        // Each call takes the next recorded intent from the application, so the checks must follow
        // the clicks in the same order.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(MinevelBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(MinevelBrowserActivity.EXTRA_URL));
    }
}
