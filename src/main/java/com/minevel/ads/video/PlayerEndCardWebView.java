/*
 * A web view that renders end-card HTML given as a string and exposes a PlayerOverlayJsInterface
 * to the page as the JavaScript object Android. The page's callbacks reach an activity only after
 * setActivity has been called.
 */
package com.minevel.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;

import com.minevel.ads.VideoInterstitialActivity;
import com.minevel.ads.common.BaseWebView;

@SuppressLint("ViewConstructor")
public class PlayerEndCardWebView extends BaseWebView {
    private final PlayerOverlayJsInterface jsInterface;

    @SuppressLint("AddJavascriptInterface")
    public PlayerEndCardWebView(Context context, String htmlContent) {
        super(context);

        jsInterface = new PlayerOverlayJsInterface();
        addJavascriptInterface(jsInterface, "Android");
        loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

    }

    public void setActivity(VideoInterstitialActivity activity){
        jsInterface.setActivity(activity);
    }
}
