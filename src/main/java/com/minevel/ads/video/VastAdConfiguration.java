/*
 * Parses one ad response JSON into a tree of objects. The tree holds ad identifiers,
 * survey/impression/error URI arrays, the linear video creative, an optional end-card companion,
 * player layout and overlay settings, and a reward flag. Required keys are read with get* methods
 * and throw JSONException when missing. Optional keys use opt* or has checks and become null.
 * Call-to-action replacements are appended after the overlay is built, so they follow its own
 * replacements.
 */
package com.minevel.ads.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minevel.ads.common.ArrayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VastAdConfiguration {
    @NonNull public final String version;
    @NonNull public final String adId;
    @NonNull public final String adSystem;
    @Nullable public final String[] surveyUri;
    @Nullable public final String[] errorUri;
    @Nullable public final String[] impressionUri;
    @NonNull public final LinearCreative linearCreative;
    @Nullable public final CompanionAd endCardCompanionAd;
    @NonNull public final PlayerLayout playerLayout;
    @NonNull public final PlayerOverlay playerOverlay;
    public final Reward reward;

    public VastAdConfiguration(JSONObject vastObj) throws JSONException {
        super();
        this.version = vastObj.getString("version");
        this.adId = vastObj.getString("adId");
        this.adSystem = vastObj.getString("adSystem");
        this.surveyUri = ArrayUtil.getStringArray(vastObj.optJSONArray("survey"));
        this.impressionUri = ArrayUtil.getStringArray(vastObj.optJSONArray("impression"));
        this.errorUri = ArrayUtil.getStringArray(vastObj.optJSONArray("error"));

        // Creative
        JSONObject creative = vastObj.getJSONObject("creative");
        // Video
        this.linearCreative = new LinearCreative(creative.getJSONObject("linear"));
        // End-Card
        if (creative.has("endCard")) {
            this.endCardCompanionAd = new CompanionAd(creative.getJSONObject("endCard"));
        } else {
            this.endCardCompanionAd = null;
        }

        // Config
        JSONObject configJson = vastObj.getJSONObject("config");
        // PlayerLayout falls back to the full 0–1 area when the values are out of range or
        // inverted.
        this.playerLayout = new PlayerLayout(configJson.getJSONObject("videoLayout"));
        this.playerOverlay = new PlayerOverlay(configJson.getJSONObject("overlay"));

        // A missing reward object still yields a Reward whose isRewarded is false.
        this.reward = new Reward(vastObj.optJSONObject("reward"));

        // A callToAction with no replacements array adds nothing, because appendReplacements
        // ignores null.
        if (creative.has("callToAction")) {
            // Append call to action replacements to player overlay's replacement array
            this.playerOverlay.appendReplacements(
                    creative.getJSONObject("callToAction").optJSONArray("replacements")
            );
        }
    }

    /**
     * These are inner, non-static classes, so they are created through a VastAdConfiguration
     * instance. Every creative must carry a trackingEvents array.
     */
    public abstract class VastCreative {
        @NonNull public final TrackingEvents trackingEvents;

        public VastCreative(JSONObject creativeObj) throws JSONException {
            super();
            this.trackingEvents = new TrackingEvents(creativeObj.getJSONArray("trackingEvents"));
        }
    }

    public class LinearCreative extends VastCreative {
        @NonNull public final String clickThroughUri;
        @Nullable public final String[] clickTrackingUri;
        public final long duration;
        public final long skipPosition;
        @NonNull public final VastAdMediaFile[] mediaFileArray;
        @NonNull public VastAdMediaFile mediaFile;

        public LinearCreative(JSONObject creativeObj) throws JSONException {
            super(creativeObj);
            this.duration = creativeObj.getLong("duration");
            this.skipPosition = creativeObj.getLong("skipPosition");
            this.clickThroughUri = creativeObj.getJSONObject("videoClicks").getString("clickThrough");
            this.clickTrackingUri = ArrayUtil.getStringArray(
                    creativeObj.getJSONObject("videoClicks").optJSONArray("clickTracking"));
            JSONArray mediaFileJsonArray = creativeObj.getJSONArray("mediaFiles");
            // mediaFile ends up as the last entry of mediaFiles. With an empty array, the loop
            // never runs and mediaFile is left null.
            this.mediaFileArray = new VastAdMediaFile[mediaFileJsonArray.length()];

            int l = mediaFileJsonArray.length();
            for (int i = 0; i < l; ++i) {
                VastAdMediaFile vFile = new VastAdMediaFile(mediaFileJsonArray.getJSONObject(i));
                this.mediaFileArray[i] = vFile;
                this.mediaFile = vFile;
            }
        }
    }

    /**
     * Parsed only when the creative has an endCard key.
     */
    public class CompanionAd extends VastCreative {
        public final int height;
        public final int width;
        public final String htmlResource;
        @NonNull public final String altText;
        @NonNull public final String clickThroughUri;
        @Nullable public final String[] clickTrackingUri;

        public CompanionAd(JSONObject creativeObj) throws JSONException {
            super(creativeObj);
            this.height = creativeObj.getInt("height");
            this.width = creativeObj.getInt("width");
            this.htmlResource = creativeObj.getJSONObject("htmlResource").getString("creative");
            // altText is optional. height, width, htmlResource.creative and
            // companionClicks.clickThrough are required.
            this.altText = creativeObj.optString("altText");
            this.clickThroughUri = creativeObj.getJSONObject("companionClicks").getString("clickThrough");
            this.clickTrackingUri = ArrayUtil.getStringArray(
                    creativeObj.getJSONObject("companionClicks").optJSONArray("clickTracking"));
        }
    }

}
