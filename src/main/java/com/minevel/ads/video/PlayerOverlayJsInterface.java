/*
 * A bridge that overlay and end-card pages call from JavaScript. Each method logs the call, then
 * forwards it to the VideoInterstitialActivity if one has been set; otherwise it does nothing.
 */
package com.minevel.ads.video;

import android.webkit.JavascriptInterface;

import com.minevel.ads.Minevel;
import com.minevel.ads.VideoInterstitialActivity;

public class PlayerOverlayJsInterface {
    private final String LOG_TAG = "JsInterface";

    private VideoInterstitialActivity activity = null;

    public void setActivity(VideoInterstitialActivity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void onMuteButtonClicked(boolean mute) {
        Minevel.log(LOG_TAG, "Mute button clicked, muted: " + mute);
        if (activity != null)
            activity.onMuteButtonClicked(mute);
    }

    @JavascriptInterface
    public void onCloseButtonClicked() {
        Minevel.log(LOG_TAG, "Close button clicked");
        if (activity != null) {
            // Only the close call is posted to the UI thread. The other calls reach the activity
            // directly on the JavaScript bridge thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onCloseButtonClicked();
                }
            });
        }
    }

    @JavascriptInterface
    public void openEndCardLandingUrl() {
        Minevel.log(LOG_TAG, "EndCardLandingUrlClicked");
        if (activity != null) {
            activity.openEndCardLandingUrl();
        }
    }

    @JavascriptInterface
    public void openLinearLandingUrl() {
        Minevel.log(LOG_TAG, "LinearLandingUrlClicked");
        if (activity != null) {
            activity.openLinearLandingUrl();
        }
    }

    @JavascriptInterface
    public void openCustomUrl(String url) {
        Minevel.log(LOG_TAG, "CustomUrlClicked");
        if (activity != null) {
            activity.openCustomUrl(url);
        }
    }

    @JavascriptInterface
    public void trackCustomUrl(String url) {
        // Logs the same message as openCustomUrl, so the two calls cannot be told apart in the
        // log.
        Minevel.log(LOG_TAG, "CustomUrlClicked");
        if (activity != null) {
            activity.trackCustomUrl(url);
        }
    }
}
