package com.minevel.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.minevel.ads.common.AdUnitIdentifier;
import com.minevel.ads.common.AdUrlGenerator;
import com.minevel.ads.common.MinevelDataKeys;
import com.minevel.ads.common.ObjectWrapperForBinder;
import com.minevel.ads.video.PlayerOverlay;
import com.minevel.ads.video.PlayerOverlayLayout;
import com.minevel.ads.video.VastAdConfiguration;
import com.minevel.ads.video.VideoActivityArgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoAd is an implementation of MinevelBaseAd
 * with event listener {@link com.minevel.ads.VideoAd.EventListener},
 * Call {@link #loadAd()} to load Ad,
 * Call {@link #isLoaded()} to check if the Ad is ready to show,
 * call {@link #showAd()} to show Ad,
 * Call {@link #destroy()} to destroy Ad, return all resources
 *
 * <p>After loading video ad (after getting callback from onAdLoaded), you are allowed to
 * show the ad by calling showAd().</p>
 */

public class VideoAd extends MinevelBaseAd implements MinevelBaseAd.BaseAdEventListener {
    private final EventListener eventListener;
    private PlayerOverlayLayout playerOverlayLayout;
    private VastAdConfiguration vastAdConfiguration;
    private VideoController videoController;
    /**
     * The overlay and the video finish preparing independently and in either order. Both flags
     * must be true before onAdLoaded fires.
     */
    private boolean isPlayerOverlayLayoutReady = false;
    private boolean isVideoReady = false;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Constructor for VideoAd
     *
     * @param context   context of Activity calling function
     * @param adUnitIdentifier  AdUnitIdentifier of this VideoAd
     * @param eventListener event listener to handle {@link EventListener callback}
     *                      from Minevel SDK
     */
    public VideoAd(Context context, @NonNull AdUnitIdentifier adUnitIdentifier, EventListener eventListener) {
        super(context, adUnitIdentifier);
        // Registers itself so that the base class's load results arrive at onBaseAdLoaded and
        // onBaseAdLoadFail.
        setBaseAdEventListener(this);
        this.eventListener = eventListener;
    }

    /**
     * @return the ad object of json object
     *          If no ad object is found, note that it is a fatal error that should stop the flow;
     *          this type of exception will be captured at {@link #onBaseAdLoaded(MinevelBaseAd, boolean)}
     * @throws JSONException
     */
    private JSONObject getAd() throws JSONException {
        // Only the first element of adUnits is used. An empty array or a missing key throws
        // JSONException, which onBaseAdLoaded reports as INVALID_JSON.
        JSONArray adUnitsArray = getAdJSON().getJSONArray("adUnits");
        JSONObject adUnitsObject = adUnitsArray.getJSONObject(0);
        return adUnitsObject.getJSONObject("ad");
    }

    /**
     * Parses the ad object into the vastAdConfiguration.
     * @throws JSONException  if fail to parse JSON
     *         throw by {@link #getAd()}, note that it is a fatal error that should stop the flow;
     *         this type of exception will be captured at {@link #onBaseAdLoaded(MinevelBaseAd, boolean)}
     */
    private void loadVastAdConfiguration() throws JSONException {
        vastAdConfiguration = new VastAdConfiguration(getAd());
    }

    private VastAdConfiguration getVastAdConfiguration() {
        return vastAdConfiguration;
    }

    /**
     * Loads Ad.
     */
    @Override
    public void loadAd() {
        // The device orientation is used only if setOrientation was not called first. The value
        // goes into the ad request URL and is later passed to the interstitial activity.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = getContext().getResources().getConfiguration().orientation;
        }
        isPlayerOverlayLayoutReady = false;
        isVideoReady = false;
        super.loadAd();
    }

    /**
     * Show Ad.
     **
     * <p><strong>Note:</strong> </p>
     *
     * <p>
     * The current context must be an {@link android.app.Activity} context. Application and
     * service contexts are not allowed.
     *
     * </p>
     */
    public void showAd() {
        // Showing before the ad is loaded only logs and returns, and no listener callback fires.
        if (!isLoaded()) {
            Minevel.log("[Minevel SDK]", "You are trying to show video ad before it is ready");
            return;
        }

        // The arguments carry live objects (the controller, the overlay layout and a listener)
        // rather than plain data, so they travel wrapped in an IBinder. The two extra keys are
        // what the receiving side must read.
        Intent startIntent = VideoInterstitialActivity.getIntent(getContext());
        Bundle intentExtras = new Bundle();
        VideoActivityArgs args = new VideoActivityArgs(
                getVastAdConfiguration(),
                orientation,
                playerOverlayLayout,
                videoController,
                new VastVideoInterstitialActivityListener());
        IBinder binder = new ObjectWrapperForBinder(args);
        intentExtras.putBinder(MinevelDataKeys.VIDEO_BUNDLE_BINDER, binder);
        startIntent.putExtra(MinevelDataKeys.VIDEO_INTENT_EXTRA_BUNDLE, intentExtras);
        getContext().startActivity(startIntent);
    }

    /**
     * Destroy Video Ads, call when Activity.onDestroy()
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Set Orientation for Video Ad, must call before loadAd()
     *
     * @param orientation the orientation for Video Ad.
     *                    using one of the static values of {@link android.content.res.Configuration}
     */
    public void setOrientation(int orientation) {
        // Once set, loadAd keeps this value. Changing it after loading affects only the value
        // passed at show time, not the request already sent.
        this.orientation = orientation;
    }

    /**
     * @return the orientation currently setup.
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String getAdUri() {
        MinevelPredictCache predictCache = MinevelPredictCache.getInstance();
        // The predict id activated for this ad unit, if any, is attached to the ad request.
        String activatedPredictId = predictCache.getActivatedPredictId(getAdUnitId());
        AdUrlGenerator urlGenerator = new AdUrlGenerator(getContext(), getNetworkHost(), getAdPath())
                .withZoneId(getZoneId())
                .withOrientation(orientation)
                .withPredictId(activatedPredictId);
        return urlGenerator.generateUrlString();
    }

    @Override
    public void onBaseAdLoaded(MinevelBaseAd ad, boolean isNoBid) {
        Minevel.log("[Minevel SDK]", "MinevelVastVideoAd.onBaseAdLoaded()", "isNoBid =", isNoBid);
        // No bid is reported through its own callback, and nothing is parsed.
        if (isNoBid) {
            eventListener.onAdNoBid(this);
            return;
        }
        // The order matters. The configuration must be parsed before the controller (which needs
        // the media URI) and the overlay (which needs playerOverlay), and prepareVideo needs the
        // controller. Only exceptions thrown synchronously here are caught; failures inside the
        // later async callbacks are not.
        try {
            loadVastAdConfiguration();
            setupVideoController();
            setupOverlayLayout();
            prepareVideo();
        } catch (JSONException e) {
            eventListener.onAdLoadFail(MinevelError.INVALID_JSON, this);
        } catch (Exception e) {
            eventListener.onAdLoadFail(MinevelError.UNKNOWN_ERROR, this);
        }
    }

    @Override
    public void onBaseAdLoadFail(MinevelError minevelError) {
        Minevel.log("[Minevel SDK]", "MinevelVastVideoAd.onBaseAdLoadFail():", minevelError.toString());
        eventListener.onAdLoadFail(minevelError, this);
    }

    private void setupVideoController() {
        videoController = new VideoController(getContext());
        videoController.setVideoUrl(vastAdConfiguration.linearCreative.mediaFile.uri);
    }

    private void setupOverlayLayout() {
        vastAdConfiguration.playerOverlay.getOverlayContent(
                getContext(),
                new PlayerOverlay.CompletionHandler() {
                    @Override
                    public void onComplete(String htmlContent) {
                        playerOverlayLayout = new PlayerOverlayLayout(getContext(), htmlContent,
                                vastAdConfiguration.playerLayout.progressBarColor);
                        isPlayerOverlayLayoutReady = true;
                        contentReady();
                    }
                });
    }

    private void prepareVideo() {
        // VideoController delivers this callback on the main thread executor.
        videoController.prepare(new VideoController.OnPreparedListener() {
            @Override
            public void onPrepared() {
                isVideoReady = true;
                contentReady();
            }
        });
    }

    private void contentReady() {
        // Whichever of the two preparations finishes second triggers onAdLoaded.
        if (isPlayerOverlayLayoutReady && isVideoReady) {
            eventListener.onAdLoaded(this);
        }
    }

    /**
     * Relays the interstitial activity's events to the public listener, with this VideoAd as the
     * source.
     */
    private class VastVideoInterstitialActivityListener implements VideoInterstitialActivity.EventListener {

        @Override
        public void onShown() {
            eventListener.onShown(VideoAd.this);
        }

        @Override
        public void onShowFail(MinevelError minevelError) {
            eventListener.onShowFail(minevelError, VideoAd.this);
        }

        @Override
        public void onClick() {
            eventListener.onViewClick(VideoAd.this);
        }

        @Override
        public void onClickFail(MinevelError minevelError) {
            eventListener.onViewClickFail(minevelError, VideoAd.this);
        }

        @Override
        public void onVideoComplete() {
            eventListener.onAdVideoComplete(VideoAd.this);
        }

        @Override
        public void onDismiss() {
            eventListener.onDismiss(VideoAd.this);
        }
    }
    public interface EventListener {
        void onAdLoaded(VideoAd videoAd);
        void onAdNoBid(VideoAd videoAd);
        void onAdLoadFail(MinevelError minevelError, VideoAd videoAd);
        void onViewClick(VideoAd videoAd);
        void onViewClickFail(MinevelError minevelError, VideoAd videoAd);
        void onShowFail(MinevelError minevelError, VideoAd videoAd);
        void onShown(VideoAd videoAd);
        void onAdVideoComplete(VideoAd videoAd);
        void onDismiss(VideoAd videoAd);
    }
}
