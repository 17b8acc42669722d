/*
 * Tests MinevelPredictor and MinevelPredictCache. A predict call sends a request to the local ad
 * server and reports the ad unit id, which gains a "minevel_" prefix, along with the image URLs. A
 * cached result is read once, and reading it activates its predict id, which the next ad request
 * for that unit carries before both are cleared. The tests also cover image prefetching by the
 * default handler, a limit of three predictions per unit, failures that report their codes without
 * taking a slot, and the cache's oldest-first order. The predictor helper records each success or
 * failure as one string in events.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinevelPredictorTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every listener made by predictor() in a test and never cleared, so counts build up
     * across its calls.
     */
    private final List<String> events = new ArrayList<>();
    private String host;

    @Before
    public void startServer() throws Exception {
        host = StandInAdServer.host();
    }

    private MinevelPredictor predictor(String networkHost) {
        MinevelPredictor predictor = new MinevelPredictor(context, new MinevelPredictor.EventListener() {
            public void onPredictSuccess(String adUnitId, List<String> imageUrls) { events.add(adUnitId + " " + imageUrls); }
            public void onPredictFailed(String adUnitId, MinevelError error) { events.add(adUnitId + " " + error); }
        });
        predictor.setNetworkHost(networkHost);
        return predictor;
    }

    private List<String> predictHits(String adUnit) {
        List<String> result = new ArrayList<>();
        for (String hit : hits("POST /v1/sdk/predict")) {
            // The trailing "&" ends the match at the end of the id, so a unit whose id only begins
            // with this one is not counted.
            if (hit.contains("adunitid=" + adUnit + "&")) {
                result.add(hit);
            }
        }
        return result;
    }

    @Test
    public void predictionIsCachedAndServesTheNextAdRequestOnce() throws Exception {
        MinevelAdUnitIdentifier unit = new MinevelAdUnitIdentifier("predicted");
        predictor(host).predictAd(unit);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("minevel_predicted [" + host + "/img/predicted.png]"), events);
        // Takes the predictid value, which runs up to the next "&" or space, from the logged
        // request line.
        String predictId = predictHits("minevel_predicted").get(0).replaceAll(".*predictid=([^& ]*).*", "$1");

        Thread.sleep(5); // a prediction is not served in the millisecond it arrived
        // Reading the result consumes it and activates its predict id for the ad request that
        // follows.
        assertEquals(Arrays.asList("line-item-1"), MinevelPredictCache.getInstance().getPredictResult(unit));
        NativeAdEvents adEvents = new NativeAdEvents();
        MinevelNativeAd ad = new MinevelNativeAd(context, unit, adEvents);
        ad.setNetworkHost(host);
        ad.loadAd("native");
        await(() -> !adEvents.events.isEmpty());
        List<String> adRequests = hits("POST /v1/sdk/ad");
        // The ad request carries the activated predict id as its last parameter.
        assertTrue(adRequests.get(adRequests.size() - 1).endsWith("&predictid=" + predictId));
        // After the ad request the unit has no result left and no activated id.
        assertNull(MinevelPredictCache.getInstance().getPredictResult(unit));
        assertNull(MinevelPredictCache.getInstance().getActivatedPredictId(unit));
    }

    @Test
    public void defaultHandlerPrefetchesThePredictedImages() throws Exception {
        // Without a listener the predictor's default handler fetches the predicted images into the
        // bitmap cache, which the wait below polls.
        MinevelPredictor predictor = new MinevelPredictor(context);
        predictor.setNetworkHost(host);
        predictor.predictAd(new MinevelAdUnitIdentifier("prefetch"));
        await(() -> Minevel.getBitmapCache().getBitmap(host + "/img/predicted.png") != null);
    }

    @Test
    public void atMostThreePredictionsPerAdUnitAreKept() throws Exception {
        MinevelAdUnitIdentifier unit = new MinevelAdUnitIdentifier("capacity");
        // Each call is awaited before the next, so three predictions have finished before the
        // fourth is tried.
        for (int i = 1; i <= 3; i++) {
            predictor(host).predictAd(unit);
            int count = i;
            await(() -> events.size() == count);
        }
        // The fourth call sends no request and reports nothing; the sleep and the looper run give
        // it time to do either before the counts are checked.
        predictor(host).predictAd(unit);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, predictHits("minevel_capacity").size());
        assertEquals(3, events.size());
    }

    @Test
    public void failuresReportTheirCodesAndHoldNoSlot() {
        // Four failed predictions for one unit each send a request and report, so failures take
        // none of the three slots.
        for (int i = 1; i <= 4; i++) {
            predictor(host).predictAd(new MinevelAdUnitIdentifier("404"));
            int count = i;
            await(() -> events.size() == count);
        }
        predictor(host).predictAd(new MinevelAdUnitIdentifier("500"));
        await(() -> events.size() == 5);
        // Nothing answers at this address, so the call fails with NETWORK_ERROR.
        predictor("http://127.0.0.1:1").predictAd(new MinevelAdUnitIdentifier("offline"));
        await(() -> events.size() == 6);
        assertEquals(Arrays.asList("minevel_404 BAD_REQUEST", "minevel_404 BAD_REQUEST", "minevel_404 BAD_REQUEST",
                "minevel_404 BAD_REQUEST", "minevel_500 INTERNAL_SERVER_ERROR", "minevel_offline NETWORK_ERROR"), events);
    }

    @Test
    public void cacheServesTheOldestPredictionAndKeepsThreeIds() throws Exception {
        MinevelPredictCache cache = MinevelPredictCache.getInstance();
        MinevelAdUnitIdentifier unit = new MinevelAdUnitIdentifier("cache-rules");
        // The sleeps make the stored timestamps differ, so the oldest entry can be picked.
        cache.setPredictStatus(unit, "a", Arrays.asList("1"));
        Thread.sleep(2);
        cache.setPredictStatus(unit, "b", Arrays.asList("2"));
        cache.setPredictStatus(unit, "c", Arrays.asList("3"));
        cache.setPredictStatus(unit, "d", Arrays.asList("4"));
        Thread.sleep(2);
        // Storing "c" again replaces its result with "3+"; the unit now holds four ids, one more
        // than its capacity of three.
        cache.setPredictStatus(unit, "c", Arrays.asList("3+"));
        assertTrue(cache.sizeExceedCapacity(unit));
        Thread.sleep(2);

        // The oldest entry, "a", is served first and becomes the activated id, leaving three ids.
        assertEquals(Arrays.asList("1"), cache.getPredictResult(unit));
        assertEquals("a", cache.getActivatedPredictId(unit));
        assertFalse(cache.sizeExceedCapacity(unit));
        // Then come "2" and "3+" in age order and then null, so "d" is never served.
        assertEquals(Arrays.asList("2"), cache.getPredictResult(unit));
        assertEquals(Arrays.asList("3+"), cache.getPredictResult(unit));
        assertNull(cache.getPredictResult(unit));
        assertNull(cache.getActivatedPredictId(unit));

        // A request still in flight is passed over for a finished one.
        cache.setPredictStatus(unit, "pending", null);
        Thread.sleep(2);
        // The pending entry is older but has no result, so the later finished one is served and
        // the pending one never is.
        cache.setPredictStatus(unit, "done", Arrays.asList("5"));
        Thread.sleep(2);
        assertEquals(Arrays.asList("5"), cache.getPredictResult(unit));
        assertEquals("done", cache.getActivatedPredictId(unit));
        assertNull(cache.getPredictResult(unit));
    }
}
