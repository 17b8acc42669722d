/*
 * Holds one media file rendition of the linear creative. Every field is required, so a missing or
 * non-coercible value throws JSONException and aborts parsing of the whole LinearCreative.
 */
package com.minevel.ads.video;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class VastAdMediaFile {
    @NonNull public final String uri;
    @NonNull public final String delivery;
    @NonNull public final String type;
    public final int bitrate;
    public final int width;
    public final int height;
    public final boolean scalable;
    public final boolean maintainAspectRatio;

    public VastAdMediaFile(JSONObject mediaFileObj) throws JSONException {
        super();
        this.uri = mediaFileObj.getString("uri");
        this.delivery = mediaFileObj.getString("delivery");
        this.type = mediaFileObj.getString("type");
        this.bitrate = mediaFileObj.getInt("bitrate");
        this.width = mediaFileObj.getInt("width");
        this.height = mediaFileObj.getInt("height");
        this.scalable = mediaFileObj.getBoolean("scalable");
        this.maintainAspectRatio = mediaFileObj.getBoolean("maintainAspectRatio");
    }
}
