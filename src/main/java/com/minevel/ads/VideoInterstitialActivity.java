package com.minevel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media2.widget.VideoView;

import com.minevel.ads.common.MinevelDataKeys;
import com.minevel.ads.common.BrowserUtil;
import com.minevel.ads.common.NavigationBarHelper;
import com.minevel.ads.common.ObjectWrapperForBinder;
import com.minevel.ads.common.RepeatingHandlerRunnable;
import com.minevel.ads.network.EventTracker;
import com.minevel.ads.video.PlayerEndCardWebView;
import com.minevel.ads.video.PlayerOverlayLayout;
import com.minevel.ads.video.TrackingEventType;
import com.minevel.ads.video.VastAdConfiguration;
import com.minevel.ads.video.VideoActivityArgs;

import java.util.List;

/*
 * An Activity for playing video ad.
 *
 */
public class VideoInterstitialActivity extends Activity {

    /**
     * An interface for callbacks when an ad event occurs.
     */
    public interface EventListener {
        /**
         * Called when the ad is shown
         */
        void onShown();

        /**
         * Called when the ad is not able to shown
         *
         * @param error error code
         */
        void onShowFail(MinevelError error);

        /**
         * Called when the user opens the landing url
         */
        void onClick();

        /**
         * Called when the landing url can not be opened
         *
         * @param error error code
         */
        void onClickFail(MinevelError error);

        /**
         * Called when the ad is completely viewed
         */
        void onVideoComplete();

        /**
         * Called when the ad is closed
         */
        void onDismiss();
    }

    private static final String LOG_TAG = "[Minevel SDK]";

    private VideoController videoController;
    private VastAdConfiguration vastAdConfiguration;
    private PlayerOverlayLayout overlayLayout;
    private ConstraintLayout containerLayout;
    private EventTracker eventTracker;
    private EventListener eventListener;
    /**
     * isSkippedByUser is set only by the close button, so the onPause that finish() triggers sends
     * no PAUSE event. isCloseButtonShown stops the countdown updates once it reaches zero.
     * isEngagedViewTracked keeps ENGAGED_VIEW to a single send. isShown marks the first showing.
     */
    private boolean isSkippedByUser = false, isCloseButtonShown = false, isEngagedViewTracked = false, isShown = false;
    private BrowserUtil browserUtil;
    /**
     * This is compared with the controller position and divided by 1000 to get whole seconds for
     * the countdown.
     */
    private long skipPosition;
    VideoView videoView;

    private RepeatingHandlerRunnable countDownTimerRunnable;
    /**
     * Each tick updates progress, countdown and engaged-view tracking, so all three refresh twice
     * per second.
     */
    private static final long COUNTDOWN_REPEAT_INTERVAL_MS = 500;
    /**
     * ENGAGED_VIEW needs a playback position of at least 30000 ms, which is 30 seconds.
     */
    private static final long MIN_ENGAGED_VIEW_MS = 30000;

    @Nullable
    private PlayerEndCardWebView endCardWebView;

    public static Intent getIntent(final Context context) {
        return new Intent(context, VideoInterstitialActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NavigationBarHelper.hideNavigationBar(this);
        setContentView(R.layout.minevel_sdk_activity_vastvideo);
        final Intent intent = getIntent();
        final Bundle bundle = intent.getBundleExtra(MinevelDataKeys.VIDEO_INTENT_EXTRA_BUNDLE);

        // The arguments are passed in-process through a binder. Without it there is nothing to
        // play, so the activity closes at once.
        final ObjectWrapperForBinder binder = (ObjectWrapperForBinder) bundle.getBinder(MinevelDataKeys.VIDEO_BUNDLE_BINDER);
        if (binder == null) {
            finish();
            return;
        }
        final VideoActivityArgs args = (VideoActivityArgs) binder.getData();
        vastAdConfiguration = args.vastAdConfiguration;
        skipPosition = vastAdConfiguration.linearCreative.skipPosition;
        overlayLayout = args.overlayLayout;
        overlayLayout.setActivity(this);
        videoController = args.videoController;
        eventListener = args.eventListener;
        eventTracker = new EventTracker(this);

        // Set correct sensor lock orientation
        if (args.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // browser util
        browserUtil = new BrowserUtil(this);
        // With the NATIVE agent, landing URLs open outside the app; otherwise the in-app browser
        // is used.
        if (Minevel.getBrowserAgent() == Minevel.BrowserAgent.NATIVE) {
            browserUtil.disableInternalBrowser();
        } else {
            browserUtil.enableInternalBrowser();
        }

        // Uses VideoView as player
        videoView = findViewById(R.id.videoView);

        // Player components
        setupMembers();

        // Layout
        setUpVideoViewLayout();

        // Video and OverlayLayout container layout
        containerLayout = findViewById(R.id.minevel_sdk_video_container);
        // Add overlay layout
        containerLayout.addView(overlayLayout, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Set background color. Color.parseColor throws on a string it cannot parse, such as
        // anything other than "#RRGGBB"-style or named colors.
        containerLayout.setBackgroundColor(Color.parseColor(vastAdConfiguration.playerLayout.backgroundColor));

        Handler handler = new Handler();
        // Order per tick: position tracking first, then the countdown, then the engaged-view
        // check.
        countDownTimerRunnable = new RepeatingHandlerRunnable(handler) {
            @Override
            public void doWork() {
                updateProgress();
                updateCountDownTimer();
                trackEngagedView();
            }
        };

        // End card
        VastAdConfiguration.CompanionAd endCardCompanionAd = vastAdConfiguration.endCardCompanionAd;
        // The end card is built only when a companion ad exists. It is added full size but hidden
        // until playback completes.
        if (endCardCompanionAd != null) {
            endCardWebView = new PlayerEndCardWebView(this, endCardCompanionAd.htmlResource);
            endCardWebView.setActivity(this);
            containerLayout.addView(endCardWebView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            endCardWebView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        playVideoAndStartTrackPosition();
    }

    @Override
    protected void onPause() {
        // The timer stops before the player pauses, so no tick reads the position mid-pause.
        stopVideoAndStopTrackPosition();

        super.onPause();
    }

    /**
     * Back is swallowed; the close button is the only way out.
     */
    @Override
    public void onBackPressed() {
        // Prevent back button from closing the ad
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        browserUtil = null;
        // The controller is null when onCreate finished early for a missing binder.
        if (videoController != null) {
            videoController.onDestroy();
        }
    }

    private void setupMembers() {
        // Listen to state of the player and do some action
        videoController.setStateListener(new VideoController.OnStateListener() {
            @Override
            public void onPlaybackCompleted() {
                // The engaged view is checked once more because the last timer tick may come
                // before the final position. The bar is forced to full and the timer disposed, so
                // it cannot restart.
                trackLinearEvent(TrackingEventType.COMPLETE);
                trackEngagedView();
                overlayLayout.updateProgressBar(1);
                countDownTimerRunnable.stop();
                countDownTimerRunnable.dispose();
                eventListener.onVideoComplete();
                showEndCard();
            }

            @Override
            public void onError() {
                // This reports a show failure and hits the error URI; the activity stays open.
                eventListener.onShowFail(MinevelError.VIDEO_PLAYBACK_ERROR);
                eventTracker.trackUri(vastAdConfiguration.errorUri);
            }
        });
        videoController.setVideoView(videoView);
    }

    private void setUpVideoViewLayout() {
        final Guideline topGuide = findViewById(R.id.video_top_guide);
        final Guideline bottomGuide = findViewById(R.id.video_bottom_guide);
        final Guideline leftGuide = findViewById(R.id.video_left_guide);
        final Guideline rightGuide = findViewById(R.id.video_right_guide);
        // Guideline values are fractions of the container, from 0 to 1.
        topGuide.setGuidelinePercent(vastAdConfiguration.playerLayout.top);
        bottomGuide.setGuidelinePercent(vastAdConfiguration.playerLayout.bottom);
        leftGuide.setGuidelinePercent(vastAdConfiguration.playerLayout.left);
        rightGuide.setGuidelinePercent(vastAdConfiguration.playerLayout.right);
    }

    private void playVideoAndStartTrackPosition() {
        // The first showing sends START, CREATIVE_VIEW, the impression and onShown. Any later
        // resume sends RESUME instead, even before playback has moved.
        if (!isShown) {
            isShown = true;
            trackLinearEvent(TrackingEventType.START);
            trackLinearEvent(TrackingEventType.CREATIVE_VIEW);
            eventTracker.trackUri(vastAdConfiguration.impressionUri);
            eventListener.onShown();
        } else {
            // When the video restart again
            trackLinearEvent(TrackingEventType.RESUME);
        }

        videoController.onResume();

        // After completion, the disposed timer is not restarted.
        if (videoController.isComplete) {
            return;
        }

        countDownTimerRunnable.startRepeating(COUNTDOWN_REPEAT_INTERVAL_MS);
    }

    private void stopVideoAndStopTrackPosition() {
        countDownTimerRunnable.stop();
        // Closing finishes the activity, which pauses it. The flag keeps that from being reported
        // as a user pause.
        if (!isSkippedByUser) {
            trackLinearEvent(TrackingEventType.PAUSE);
        }
        videoController.onPause();
    }

    /**
     * Updates CountDownTimer UI
     */
    private void updateCountDownTimer() {
        if (isCloseButtonShown) {
            return;
        }

        // Example: skipPosition 5000 and position 3700 give 1.3, rounded to "1". Position 4600
        // gives 0.4, rounded to "0". Rounding gives zero a 1000 ms window, twice the tick
        // interval, so playback lands on it.
        final int countDown = Math.round((float) (skipPosition - videoController.getCurrentPosition()) / 1000);
        if (countDown == 0) {
            isCloseButtonShown = true;
        }
        overlayLayout.updateCountDownTimer(String.valueOf(countDown));
    }

    /**
     * Updates player and OverlayLayout UI
     */
    private void updateProgress() {
        // Track player position
        trackLinearEvent(videoController.getCurrentPosition());

        // Update progress and indicator
        final double progress = (double) videoController.getCurrentPosition() / videoController.getDuration();
        overlayLayout.updateProgressBar(progress);
    }

    private void trackEngagedView() {
        // This fires once, when the position first reaches 30 s.
        if (isEngagedViewTracked || videoController.getCurrentPosition() < MIN_ENGAGED_VIEW_MS) {
            return;
        }

        isEngagedViewTracked = true;
        trackLinearEvent(TrackingEventType.ENGAGED_VIEW);
    }

    private void showEndCard() {
        // Without an end card, the screen stays as it was after completion. With one, the video
        // and overlay are hidden so only the card shows.
        if (endCardWebView != null) {
            overlayLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            endCardWebView.setVisibility(View.VISIBLE);
            trackEndCardEvent(TrackingEventType.CREATIVE_VIEW);
        }
    }

    /**
     * Track position based events
     *
     * @param currentPosition current position
     */
    private void trackLinearEvent(final long currentPosition) {
        // A null list means nothing is due at this position; nothing is sent or logged.
        final List<String> uriArray = vastAdConfiguration.linearCreative.trackingEvents.popTrackingUrlFromPosition(currentPosition);
        if (uriArray != null) {
            Minevel.log(LOG_TAG, "TrackPosition: ", currentPosition);
            eventTracker.trackUri(uriArray);
        }
    }

    /**
     * Track single event
     *
     * @param trackingEventType one of values in {@link TrackingEventType}
     */
    private void trackLinearEvent(final TrackingEventType trackingEventType) {
        // A null list means the creative has no URLs for this event, so nothing is sent.
        final List<String> uriArray = vastAdConfiguration.linearCreative.trackingEvents.getTrackingUrlFromEvent(trackingEventType);
        if (uriArray != null) {
            Minevel.log(LOG_TAG, "TrackEventType: ", trackingEventType.toString());
            eventTracker.trackUri(uriArray);
        }
    }

    /**
     * Track single event
     *
     * @param trackingEventType one of values in {@link TrackingEventType}
     */
    private void trackEndCardEvent(final TrackingEventType trackingEventType) {
        // Without an end card companion, end card events are ignored.
        if (vastAdConfiguration.endCardCompanionAd == null) return;

        final List<String> uriArray = vastAdConfiguration.endCardCompanionAd.trackingEvents.getTrackingUrlFromEvent(trackingEventType);
        if (uriArray != null) {
            Minevel.log(LOG_TAG, "TrackEventType: ", trackingEventType.toString());
            eventTracker.trackUri(uriArray);
        }
    }

    public void onMuteButtonClicked(boolean mute) {
        // Muting sets volume 0 and sends MUTE. Unmuting restores volume 1 and sends UNMUTE.
        if (mute) {
            videoController.setPlayerVolume(0f);
            trackLinearEvent(TrackingEventType.MUTE);
        } else {
            videoController.setPlayerVolume(1f);
            trackLinearEvent(TrackingEventType.UNMUTE);
        }
    }

    public void onCloseButtonClicked() {
        trackLinearEvent(TrackingEventType.CLOSE);
        // This must be set before finish() so the following onPause skips PAUSE tracking.
        isSkippedByUser = true;
        eventListener.onDismiss();
        finish();
    }

    /**
     * Open the URL so it can be handled by the internal browser or external application.
     *
     * @param url website url
     * @return true for success and false for fail
     */
    private boolean openUrl(@Nullable String url) {
        // Any exception from opening is logged and turned into false.
        try {
            return browserUtil.tryToOpenUrl(url);
        } catch (Exception e) {
            Minevel.log(LOG_TAG, "Fail to open url:", e.getMessage());
            return false;
        }
    }

    public void openEndCardLandingUrl() {
        if (vastAdConfiguration.endCardCompanionAd == null) return;

        // onClick and click tracking happen only when the URL actually opened; otherwise
        // UNKNOWN_ERROR is reported.
        if (openUrl(vastAdConfiguration.endCardCompanionAd.clickThroughUri)) {
            eventListener.onClick();
            eventTracker.trackUri(vastAdConfiguration.endCardCompanionAd.clickTrackingUri);
        } else {
            Minevel.log(LOG_TAG, "Fail to open end card landing url");
            eventListener.onClickFail(MinevelError.UNKNOWN_ERROR);
        }
    }

    public void openLinearLandingUrl() {
        if (openUrl(vastAdConfiguration.linearCreative.clickThroughUri)) {
            eventListener.onClick();
            eventTracker.trackUri(vastAdConfiguration.linearCreative.clickTrackingUri);
        } else {
            Minevel.log(LOG_TAG, "Fail to open linear landing url");
            eventListener.onClickFail(MinevelError.UNKNOWN_ERROR);
        }
    }

    public void openCustomUrl(final String url) {
        // A failed custom URL is only logged; no listener callback is made.
        if (!openUrl(url)) {
            Minevel.log(LOG_TAG, "Fail to open custom url");
        }
    }

    public void trackCustomUrl(final String url) {
        eventTracker.trackUri(url);
    }
}
