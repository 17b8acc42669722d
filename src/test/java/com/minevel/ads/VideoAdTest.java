/*
 * Tests VideoAd loading, playback tracking, overlay and end card behaviour, clicks, closing and
 * error reporting against the local ad server from StandInAdServer. setUp notes how many server
 * lines exist so awaitHits counts only this test's requests. It also pauses the choreographer and
 * registers a 40 s media entry for the video URL with Robolectric's player. The listener appends
 * each callback as a word to events, and loadedAd takes the first "loaded" off the list. show
 * builds VideoInterstitialActivity from the intent the host activity recorded. playFor moves the
 * looper's clock in 500 ms steps so the player's timer fires on each tick.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hitsSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.minevel.ads.common.BaseWebView;
import com.minevel.ads.common.MinevelBrowserActivity;
import com.minevel.ads.video.PlayerEndCardWebView;
import com.minevel.ads.video.PlayerOverlayJsInterface;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private String host;
    private ShadowMediaPlayer.MediaInfo mediaInfo;
    /**
     * The server line count when this test started, so earlier tests' tracking requests are not
     * counted.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        host = StandInAdServer.host();
        mark = StandInAdServer.mark();
        // Frames follow the looper's clock, so the progress bar's animation does not run it on.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device would have the file; Robolectric's player is told its duration.
        mediaInfo = new ShadowMediaPlayer.MediaInfo(40000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(host + "/media/video.mp4")), mediaInfo);
    }

    @After
    public void resetTestMode() {
        Minevel.setTestMode(false);
    }

    private VideoAd newAd() {
        VideoAd ad = new VideoAd(activity, new MinevelAdUnitIdentifier("video"), new VideoAd.EventListener() {
            public void onAdLoaded(VideoAd videoAd) { events.add("loaded"); }
            public void onAdNoBid(VideoAd videoAd) { events.add("no bid"); }
            public void onAdLoadFail(MinevelError error, VideoAd videoAd) { events.add("load fail " + error); }
            public void onViewClick(VideoAd videoAd) { events.add("click"); }
            public void onViewClickFail(MinevelError error, VideoAd videoAd) { events.add("click fail " + error); }
            public void onShowFail(MinevelError error, VideoAd videoAd) { events.add("show fail " + error); }
            public void onShown(VideoAd videoAd) { events.add("shown"); }
            public void onAdVideoComplete(VideoAd videoAd) { events.add("complete"); }
            public void onDismiss(VideoAd videoAd) { events.add("dismiss"); }
        });
        ad.setNetworkHost(host);
        return ad;
    }

    private VideoAd loadedAd(String zoneId) {
        VideoAd ad = newAd();
        ad.loadAd(zoneId);
        await(() -> !events.isEmpty());
        // Removing "loaded" leaves only later callbacks for the assertions on events.
        assertEquals("loaded", events.remove(0));
        return ad;
    }

    private ActivityController<VideoInterstitialActivity> show(VideoAd ad) {
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(VideoInterstitialActivity.class, intent).setup();
    }

    /** Waits until this test has made the count of requests to the path. */
    private void awaitHits(String path, int count) {
        // The wait is for an exact count, so a duplicate tracking request makes it time out
        // instead of passing.
        await(() -> hitsSince(mark, "GET " + path).size() == count);
    }

    /** Runs the clock on in steps of the player's 500 ms timer, so that every tick comes. */
    private static void playFor(long ms) {
        // For example, 3500 ms runs seven 500 ms steps.
        for (long played = 0; played < ms; played += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static String overlayHtml(Activity shown) {
        // The overlay is loaded as data into the web view with id webView, so its HTML is read
        // from the shadow.
        return shadowOf((BaseWebView) shown.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void loadSavesTheOverlayAndReadsItFromTheFileNextTime() {
        VideoAd ad = loadedAd("video");
        assertEquals(1, hitsSince(mark, "GET /overlay/player.html").size());
        // The file name is the host, path and a "1" with every non-alphanumeric character removed,
        // plus ".html".
        assertTrue(new File(context.getFilesDir(), (host + "/overlay/player.html1").replaceAll("[^A-Za-z0-9]", "") + ".html").isFile());

        // A second load on the same ad reports loaded once, when the new video is ready to show.
        ad.loadAd("video");
        await(() -> !events.isEmpty());
        assertEquals(1, hitsSince(mark, "GET /overlay/player.html").size());
        ActivityController<VideoInterstitialActivity> controller = show(ad);
        String html = overlayHtml(controller.get());
        assertTrue(html.contains(">Stand-in video</span>") && html.contains(">Install now</button>"));
        // No "%%" remains in the HTML, so every placeholder was filled.
        assertFalse(html.contains("%%"));
        // Leaving and coming back before the video has moved is not a second showing.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("loaded", "shown"), events);
    }

    @Test
    public void overlayServerErrorFallsBackToTheDefaultOverlay() {
        VideoAd ad = loadedAd("video-missing-overlay");
        assertTrue(overlayHtml(show(ad).get()).contains("function setCountDownTimer(second)"));
    }

    @Test
    public void loadReportsNoBidBadJsonAndHttpErrors() {
        // Each load uses a new ad and is awaited before the next, so the events line up with the
        // zones in order.
        newAd().loadAd("bad-json");
        await(() -> events.size() == 1);
        newAd().loadAd("404");
        await(() -> events.size() == 2);
        Minevel.setTestMode(Minevel.TestMode.NO_BID);
        newAd().loadAd("video");
        await(() -> events.size() == 3);
        assertEquals(Arrays.asList("load fail INVALID_JSON", "load fail BAD_REQUEST", "no bid"), events);
    }

    @Test
    public void showPlaysTheVideoTracksItAndShowsTheEndCard() throws Exception {
        VideoAd ad = newAd();
        // Showing before any load must start no activity, which the next line checks.
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.loadAd("video");
        // remove returns true only once "loaded" is present, so the wait both detects it and takes
        // it off the list.
        await(() -> events.remove("loaded"));
        ActivityController<VideoInterstitialActivity> controller = show(ad);
        VideoInterstitialActivity shown = controller.get();
        ConstraintLayout container = shown.findViewById(R.id.minevel_sdk_video_container);
        // The container background is an opaque dark grey, and the guides keep the video between
        // 10% and 90% of the height.
        assertEquals(0xFF101010, ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(0.1f, ((ConstraintLayout.LayoutParams) shown.findViewById(R.id.video_top_guide).getLayoutParams()).guidePercent, 0);
        assertEquals(0.9f, ((ConstraintLayout.LayoutParams) shown.findViewById(R.id.video_bottom_guide).getLayoutParams()).guidePercent, 0);
        // Starting playback sends the start, creativeView and impression tracking requests, once
        // each.
        for (String event : new String[] {"start", "creativeView", "impression"}) {
            awaitHits("/track/video/" + event, 1);
        }
        BaseWebView overlay = shown.findViewById(R.id.webView);
        Configuration landscape = new Configuration(shown.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same activity and overlay after the rotation show that the activity handles the
        // change itself.
        controller.configurationChange(landscape);
        assertSame(shown, controller.get());
        assertSame(overlay, shown.findViewById(R.id.webView));
        // The overlay page's bridge is named "Android"; the test calls it directly, as the page
        // script would.
        PlayerOverlayJsInterface js = (PlayerOverlayJsInterface) shadowOf(overlay).getJavascriptInterface("Android");

        // After 3.5 s of play the 3-second progress event has fired and the overlay shows a
        // countdown of 2.
        playFor(3500);
        awaitHits("/track/video/progress-3s", 1);
        assertEquals("javascript:setCountDownTimer(\"2\")", shadowOf(overlay).getLastLoadedUrl());
        // Pausing and resuming the activity each send one tracking request.
        controller.pause();
        awaitHits("/track/video/pause", 1);
        controller.resume();
        awaitHits("/track/video/resume", 1);
        js.onMuteButtonClicked(true);
        awaitHits("/track/video/mute", 1);
        js.onMuteButtonClicked(false);
        awaitHits("/track/video/unmute", 1);
        // The linear click opens the SDK browser on the click URL and reports one "click".
        js.openLinearLandingUrl();
        assertBrowserOpened(host + "/click/video");
        awaitHits("/track/video/click", 1);
        // At 5.5 s played the overlay shows a countdown of 0.
        playFor(2000);
        assertEquals("javascript:setCountDownTimer(\"0\")", shadowOf(overlay).getLastLoadedUrl());

        // Together with the 5.5 s already played this makes 40.5 s, past the 40 s duration, so the
        // quartile, engaged-view and complete events are all due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35000));
        for (String event : new String[] {"firstQuartile", "midpoint", "thirdQuartile", "engagedView", "complete"}) {
            awaitHits("/track/video/" + event, 1);
        }
        awaitHits("/track/endcard/creativeView", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At the end the progress bar is full at 10000, and the overlay countdown stays at 0.
        assertEquals(10000, ((ProgressBar) shown.findViewById(R.id.progressBar)).getProgress());
        assertEquals("javascript:setCountDownTimer(\"0\")", shadowOf(overlay).getLastLoadedUrl());
        // The end card is the last child added to the container; it is shown in place of the video
        // view, which is now gone.
        PlayerEndCardWebView endCard = (PlayerEndCardWebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.videoView).getVisibility());
        ((PlayerOverlayJsInterface) shadowOf(endCard).getJavascriptInterface("Android")).openEndCardLandingUrl();
        assertBrowserOpened(host + "/click/endcard");
        awaitHits("/track/endcard/click", 1);
        js.openCustomUrl(host + "/custom");
        assertBrowserOpened(host + "/custom");
        js.trackCustomUrl(host + "/track/custom");
        awaitHits("/track/custom", 1);

        // Back is ignored during the showing; only the overlay's close button ends it and sends
        // the close request.
        shown.onBackPressed();
        assertFalse(shown.isFinishing());
        js.onCloseButtonClicked();
        awaitHits("/track/video/close", 1);
        assertTrue(shown.isFinishing());
        // Pausing after the activity is finishing sends no second pause request.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, hitsSince(mark, "GET /track/video/pause").size());
        // The callbacks are: "shown", the linear click, "complete", the end card click, and
        // "dismiss".
        assertEquals(Arrays.asList("shown", "click", "complete", "click", "dismiss"), events);
    }

    @Test
    public void playbackErrorReportsShowFailAndHitsTheErrorUri() {
        // The error is scheduled at 2000 ms into playback, and the 2500 ms run below goes past it.
        mediaInfo.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        show(loadedAd("video"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        awaitHits("/track/video/error", 1);
        // The error follows "shown" as a show failure with VIDEO_PLAYBACK_ERROR, and the error URI
        // is hit once.
        assertEquals(Arrays.asList("shown", "show fail VIDEO_PLAYBACK_ERROR"), events);
    }

    private void assertBrowserOpened(String url) {
        // Each call takes the next recorded intent from the application, so the checks must follow
        // the opens in the same order.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(MinevelBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(MinevelBrowserActivity.EXTRA_URL));
    }
}
