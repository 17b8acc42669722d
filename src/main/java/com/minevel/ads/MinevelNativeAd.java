package com.minevel.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minevel.ads.common.AdUnitIdentifier;
import com.minevel.ads.common.AdUrlGenerator;
import com.minevel.ads.common.BrowserUtil;
import com.minevel.ads.common.ImageLoader;
import com.minevel.ads.network.MinevelVolley;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to generate native ads.
 */
public class MinevelNativeAd extends MinevelBaseAd implements MinevelBaseAd.BaseAdEventListener {

    /**
     * Public inferface for communication between an {@link MinevelNativeAd} and the object which implements the interface.
     */
    @SuppressWarnings("SameParameterValue")
    public interface EventListener {
        /**
         * Called when an ad has been successfully loaded.
         * @param minevelNativeAd The {@link MinevelNativeAd} that loads the ad.
         */
        void onAdLoaded(MinevelNativeAd minevelNativeAd);

        /**
         * Called when there is no bid available for an ad.
         * @param minevelNativeAd The {@link MinevelNativeAd} that receives no bid.
         */
        void onAdNoBid(MinevelNativeAd minevelNativeAd);

        /**
         * Called when an ad fails to load.
         * @param error The error code.
         * @param minevelNativeAd The {@link MinevelNativeAd} that fails to load the ad.
         */
        void onAdLoadFail(MinevelError error, MinevelNativeAd minevelNativeAd);

        /**
         * Called when an ad is presented on the screen.
         * @param minevelNativeAd The {@link MinevelNativeAd} that shows the ad.
         */
        void onAdShown(MinevelNativeAd minevelNativeAd);

        /**
         * Called when impressions are successfully recorded for an ad.
         * @param minevelNativeAd The {@link MinevelNativeAd} that calls the impression tracker successfully.
         */
        void onImpressionRecorded(MinevelNativeAd minevelNativeAd);

        /**
         * Called when the impression tracker of an ad cannot be used.
         * @param error The error code.
         * @param minevelNativeAd The {@link MinevelNativeAd} that fails to call the impression tracker.
         */
        void onImpressionRecordFail(MinevelError error, MinevelNativeAd minevelNativeAd);

        /**
         * Called when an ad receives a valid click from the user.
         * @param minevelNativeAd The {@link MinevelNativeAd} that receives the ad click.
         */
        void onAdClick(MinevelNativeAd minevelNativeAd);

        /**
         * Called when an ad receives an invalid click from the user.
         * @param error The error code.
         * @param minevelNativeAd The {@link MinevelNativeAd} that receives the ad click.
         */
        void onAdClickFail(MinevelError error, MinevelNativeAd minevelNativeAd);
    }

    /**
     * Together these flags keep the attach listener from sending a second impression request while
     * one is in flight, or after one has succeeded. The recorded flag is reset on each new load in
     * onBaseAdLoaded.
     */
    private boolean mIsImpressionRecorded = false;
    private boolean mIsImpressionRecording = false;
    /**
     * Holds the HTTP status of the latest impression response. parseNetworkResponse writes it
     * before onResponse reads it.
     */
    private int mImpTrackResCode;

    private MinevelNativeViewBinder mMinevelNativeViewBinder;

    private EventListener mEventListener;
    private ImageLoader mImageLoader;
    private BrowserUtil mBrowserUtil;

    /**
     * Constructor of {@link MinevelNativeAd}.
     * @param context The context used to send request.
     * @param adUnitId The ad unit ID of the native ad.
     * @param eventListener The {@link EventListener} of the native ad.
     */
    public MinevelNativeAd(Context context, @NonNull AdUnitIdentifier adUnitId, EventListener eventListener) {
        super(context, adUnitId);
        // Registers itself so that load results from the base class arrive through onBaseAdLoaded
        // and onBaseAdLoadFail.
        this.setBaseAdEventListener(this);

        mEventListener = eventListener;
        mBrowserUtil = new BrowserUtil(context);
    }

    /**
     * Release resources.
     */
    @Override
    public void destroy() {
        // These are cleared before the base class releases its own resources. Only the image
        // loader is created again later, by loadAd.
        mMinevelNativeViewBinder = null;
        mImageLoader = null;
        mBrowserUtil = null;
        super.destroy();
    }

    /**
     * Load ad with external cache
     */
    public void loadAdWithExternalCache() {
        // Creates no image loader, so onBaseAdLoaded reports onAdLoaded at once without
        // prefetching images, unless an earlier loadAd already created one.
        super.loadAd();
    }

    /**
     * @see MinevelBaseAd#loadAd()
     */
    @Override
    public void loadAd() {
        // The loader is created once and reused across loads. While it exists, onBaseAdLoaded
        // waits for images to be cached before reporting the ad as loaded.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.getContext());
        }
        super.loadAd();
    }

    /**
     * @see MinevelBaseAd#getAdUri()
     */
    @Override
    public String getAdUri() {
        // This is the id activated by the latest getPredictResult call for this ad unit, or null
        // when there is none.
        String predictId = MinevelPredictCache.getInstance().getActivatedPredictId(getAdUnitId());
        AdUrlGenerator adUrlGenerator =  new AdUrlGenerator(getContext(), getNetworkHost(), getAdPath())
                .withZoneId(getZoneId())
                .withPredictId(predictId);
        return adUrlGenerator.generateUrlString();
    }

    private JSONObject getAd() throws JSONException {
        // Only the first entry of "adUnits" is read. Every accessor walks the JSON again, so a
        // missing key throws JSONException when that accessor is called, not at load time.
        return getAdJSON().getJSONArray("adUnits").getJSONObject(0).getJSONObject("ad");
    }

    /**
     * Gets the title of an ad.
     * @return The title string of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getTitle() throws JSONException {
        return getAd().getJSONObject("native").getString("title");
    }

    /**
     * Gets the main text of an ad.
     * @return The main text string of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getText() throws JSONException {
        return getAd().getJSONObject("native").getString("text");
    }

    /**
     * Gets the icon image URL of an ad.
     * @return The icon image URL of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getIconImageUrl() throws JSONException {
        return getAd().getJSONObject("native").getJSONObject("iconImage").getString("url");
    }

    /**
     * Gets the main image URL of an ad.
     * @return The main image URL of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getMainImageUrl() throws JSONException {
        return getAd().getJSONObject("native").getJSONObject("mainImage").getString("url");
    }

    /**
     * Gets the call-to-action text of an ad.
     * @return The call-to-action text of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getCallToActionText() throws JSONException {
        return getAd().getJSONObject("native").getString("ctaText");
    }

    /**
     * Get the impression tracker URL of the ad.
     * @return The impression tracker URL of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getImpressionTrackerUrl() throws JSONException {
        // Only the first impression tracker URL is used.
        return getAd().getJSONArray("impTracker").getString(0);
    }

    /**
     * Get the destination URL of the ad.
     * @return The destination URL of the ad.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getClickDestinationUrl() throws JSONException {
        return getAd().getString("clk");
    }

    /**
     * Get the image URL of the privacy information icon.
     * @return The image URL of the privacy information icon.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getPrivacyInformationIconImageUrl() throws JSONException {
        return getAd().getJSONObject("native").getJSONObject("privacyInformationIcon").getString("url");
    }

    /**
     * Get the click through URL of the privacy information icon.
     * @return The click through URL of the privacy information icon.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public String getPrivacyInformationIconClickThroughUrl() throws JSONException {
        return getAd().getJSONObject("native").getJSONObject("privacyInformationLink").getString("url");
    }

    /**
     * Collects the image URLs of the ad that can be cached; URLs that cannot be parsed are skipped.
     * @return The list of cacheable image URLs.
     */
    public List<String> getCacheableImageUrls() {
        // Each URL is read on its own, so one missing image does not drop the others. The list
        // holds at most three URLs, in the order icon, main, privacy icon, and may be empty.
        List<String> imageUrls = new ArrayList<>();
        try {
            imageUrls.add(this.getIconImageUrl());
        } catch (JSONException e) {
            Minevel.log("[Minevel SDK]", "getIconImageUrl() failed");
        }
        try {
            imageUrls.add(this.getMainImageUrl());
        } catch (JSONException e) {
            Minevel.log("[Minevel SDK]", "getMainImageUrl() failed");
        }
        try {
            imageUrls.add(this.getPrivacyInformationIconImageUrl());
        } catch (JSONException e) {
            Minevel.log("[Minevel SDK]", "getPrivacyInformationIconImageUrl() failed");
        }
        return imageUrls;
    }

    /**
     * Returns whether the impression tracker is recorded or is recording.
     * @return true if the impression tracker is recorded or is recording; false otherwise.
     */
    public boolean impressionIsRecordingOrRecorded() {
        // True from the start of a tracker request until its response arrives. After a 200
        // response it stays true until the next ad loads.
        return mIsImpressionRecording || mIsImpressionRecorded;
    }

    /**
     * Sets view binder for native ad.
     * @param minevelNativeViewBinder Defines the corresponding layout with views for native ad.
     */
    public void setViewBinder(MinevelNativeViewBinder minevelNativeViewBinder) {
        mMinevelNativeViewBinder = minevelNativeViewBinder;
    }

    /**
     * Inflate the layout of the view binder without attaching it to the viewGroup.
     * @param viewGroup A group of views.
     * @return The inflated view, not yet rendered with the ad information.
     */
    public View createAdView(@Nullable ViewGroup viewGroup) {
        // With attachToRoot false, viewGroup only supplies layout parameters. setViewBinder must
        // have been called before this.
        return LayoutInflater.from(this.getContext())
                .inflate(mMinevelNativeViewBinder.layoutId, viewGroup, false);
    }

    /**
     * Render the view with the ad.
     * @param view The view to be rendered.
     * @throws JSONException The required JSON key cannot be parsed.
     */
    public void renderAdView(@NonNull View view) throws JSONException {
        // Any id absent from the layout gives null, and that field is skipped below.
        TextView tvTitle = view.findViewById(mMinevelNativeViewBinder.titleId);
        TextView tvText = view.findViewById(mMinevelNativeViewBinder.textId);
        Button button = view.findViewById(mMinevelNativeViewBinder.callToActionId);
        ImageView imgMain = view.findViewById(mMinevelNativeViewBinder.mainImageId);
        ImageView imgIcon = view.findViewById(mMinevelNativeViewBinder.iconImageId);
        ImageView imgPrivacyInfoIcon = view.findViewById(mMinevelNativeViewBinder.privacyInformationIconImageId);

        // The browser choice is read again on every click, so a change to the browser agent
        // applies without re-rendering.
        View.OnClickListener onAdClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Minevel.getBrowserAgent() == Minevel.BrowserAgent.NATIVE) {
                        MinevelNativeAd.this.mBrowserUtil.disableInternalBrowser();
                    } else {
                        MinevelNativeAd.this.mBrowserUtil.enableInternalBrowser();
                    }
                    boolean isOpened = MinevelNativeAd.this.mBrowserUtil.tryToOpenUrl(MinevelNativeAd.this.getClickDestinationUrl());
                    // onAdClick is reported only when some activity opened the destination URL.
                    if (isOpened) {
                        MinevelNativeAd.this.mEventListener.onAdClick(MinevelNativeAd.this);
                    } else {
                        MinevelNativeAd.this.mEventListener.onAdClickFail(MinevelError.NO_AVAILABLE_ACTIVITY_FOR_INTENT, MinevelNativeAd.this);
                    }
                } catch (JSONException e) {
                    MinevelNativeAd.this.mEventListener.onAdClickFail(MinevelError.INVALID_JSON, MinevelNativeAd.this);
                }
            }
        };

        View.OnAttachStateChangeListener onAdAttachStateChangeListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // A view can be attached many times, for example while scrolling. The flags allow
                // one tracker request at a time and none after success, but onAdShown fires on
                // every attach.
                if (!MinevelNativeAd.this.mIsImpressionRecording && !MinevelNativeAd.this.mIsImpressionRecorded) {
                    MinevelNativeAd.this.makeImpressionTrackingRequest();
                }
                MinevelNativeAd.this.mEventListener.onAdShown(MinevelNativeAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        };

        View.OnClickListener onPrivacyInformationIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    boolean isOpened = MinevelNativeAd.this.mBrowserUtil.tryToOpenUrl(MinevelNativeAd.this.getPrivacyInformationIconClickThroughUrl());
                    if (!isOpened) {
                        Minevel.log("[Minevel SDK]", "Failed to open privacy information:", MinevelError.NO_AVAILABLE_ACTIVITY_FOR_INTENT.toString());
                    }
                } catch (JSONException e) {
                    Minevel.log("[Minevel SDK]", "Failed to open privacy information:", MinevelError.INVALID_JSON.toString());
                }
            }
        };

        // The listeners are set before the fields are filled. If a getter below throws, the root
        // view is already clickable and tracked, and the fields after the failing one stay
        // unfilled.
        view.setOnClickListener(onAdClickListener);
        view.addOnAttachStateChangeListener(onAdAttachStateChangeListener);

        if (tvTitle != null) {
            tvTitle.setText(this.getTitle());
        }
        if (tvText != null) {
            tvText.setText(this.getText());
        }
        if (button != null) {
            button.setText(this.getCallToActionText());
            button.setOnClickListener(onAdClickListener);
        }
        // An ad loaded with an external cache has no loader of its own; its images are read here.
        ImageLoader imageLoader = mImageLoader != null ? mImageLoader : new ImageLoader(this.getContext());
        if (imgMain != null) {
            imageLoader.loadImageView(imgMain, this.getMainImageUrl());
        }
        if (imgIcon != null) {
            imageLoader.loadImageView(imgIcon, this.getIconImageUrl());
        }
        if (imgPrivacyInfoIcon != null) {
            imageLoader.loadImageView(imgPrivacyInfoIcon, this.getPrivacyInformationIconImageUrl());
            imgPrivacyInfoIcon.setOnClickListener(onPrivacyInformationIconClickListener);
        }
    }

    /**
     * Get the view representing the layout of the ad view.
     * @return The {@link View} representing the layout of the ad view.
     */
    public View getAdView() {
        // Render errors are only logged, and the view is returned even if only partly filled.
        View view = createAdView(null);
        try {
            renderAdView(view);
        } catch (JSONException e) {
            Minevel.log("[Minevel SDK]", "getAdView() failed");
        }
        return view;
    }

    /**
     * Start to send an impression tracker request.
     */
    public void makeImpressionTrackingRequest() {
        String impTracker = null;
        try {
            impTracker = getImpressionTrackerUrl();
        } catch (JSONException e) {
            // The recording flag is not set here, so the next attach tries again.
            mEventListener.onImpressionRecordFail(MinevelError.INVALID_JSON, this);
            return;
        }
        Minevel.log("[Minevel SDK]", "Requesting impression tracker:", impTracker);
        // This is set before queuing so that an attach during the request does not send a second
        // one.
        mIsImpressionRecording = true;
        StringRequest req = new StringRequest(impTracker,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any status other than exactly 200, including other 2xx codes, is
                        // reported as a failure.
                        if (mImpTrackResCode == HttpURLConnection.HTTP_OK) {
                            mEventListener.onImpressionRecorded(MinevelNativeAd.this);
                            mIsImpressionRecorded = true;
                        } else {
                            mEventListener.onImpressionRecordFail(MinevelError.UNKNOWN_ERROR, MinevelNativeAd.this);
                        }
                        mIsImpressionRecording = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared so that a later attach retries the tracker.
                        mIsImpressionRecording = false;
                        mEventListener.onImpressionRecordFail(MinevelError.UNKNOWN_ERROR, MinevelNativeAd.this);
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                mImpTrackResCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        MinevelVolley.getInstance(getContext()).addToRequestQueue(req);
    }

    @Override
    public void onBaseAdLoaded(MinevelBaseAd ad, boolean isNoBid) {
        // A new ad resets the recorded flag so that its own impression gets tracked.
        mIsImpressionRecorded = false;
        if (isNoBid) {
            mEventListener.onAdNoBid(this);
            return;
        }
        if (mImageLoader == null) {
            mEventListener.onAdLoaded(this);
            return;
        }
        // onAdLoaded waits until every cacheable image is cached. Any image failure is reported as
        // a NETWORK_ERROR load failure instead.
        mImageLoader.batchLoadImages(this.getCacheableImageUrls(), new ImageLoader.OnBatchImageEventListener() {
            @Override
            public void onBatchImageLoadedAndCached() {
                mEventListener.onAdLoaded(MinevelNativeAd.this);
            }

            @Override
            public void onBatchImageLoadFail() {
                mEventListener.onAdLoadFail(MinevelError.NETWORK_ERROR, MinevelNativeAd.this);
            }
        });
    }

    @Override
    public void onBaseAdLoadFail(MinevelError minevelError) {
        mEventListener.onAdLoadFail(minevelError, this);
    }
}
