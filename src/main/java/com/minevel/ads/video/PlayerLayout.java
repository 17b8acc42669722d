package com.minevel.ads.video;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class PlayerLayout {
    public final float top;
    public final float bottom;
    public final float left;
    public final float right;
    @NonNull public final String backgroundColor;
    @NonNull public final String progressBarColor;

    public PlayerLayout(JSONObject layoutObj) {
        float top = (float) layoutObj.optDouble("top", 0);
        float bottom = (float) layoutObj.optDouble("bottom", 1);
        float left = (float) layoutObj.optDouble("left", 0);
        float right = (float) layoutObj.optDouble("right", 1);

        backgroundColor = layoutObj.optString("bgColor", "#000000");
        progressBarColor = layoutObj.optString("progressBarColor", "#75C5FF");

        if (layoutValueIsInvalid(top, bottom, left, right)) {
            top = 0;
            bottom = 1;
            left = 0;
            right = 1;
        }

        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * If any of the layout values is not between 0~1, or
     * if the top layout value is not less than the bottom layout value, or
     * if the left layout value is not less than the right layout value,
     * return true for this is an invalid layout.
     */
    private boolean layoutValueIsInvalid(float top, float bottom, float left, float right) {
        if (top < 0 || top > 1) {
            return true;
        }
        if (bottom < 0 || bottom > 1) {
            return true;
        }
        if (left < 0 || left > 1) {
            return true;
        }
        if (right < 0 || right > 1) {
            return true;
        }
        if (top >= bottom) {
            return true;
        }
        if (left >= right) {
            return true;
        }
        return false;
    }
}
