/*
 * A LinearLayout inflated from a resource that holds a transparent web view showing the overlay
 * HTML, plus a tinted progress bar. The page calls back through its own PlayerOverlayJsInterface,
 * which forwards to the activity given to setActivity. The activity pushes state in through
 * updateCountDownTimer, which calls a page function, and updateProgressBar, which animates the
 * bar.
 */
package com.minevel.ads.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.minevel.ads.R;
import com.minevel.ads.VideoInterstitialActivity;
import com.minevel.ads.common.BaseWebView;

@SuppressLint("ViewConstructor")
public class PlayerOverlayLayout extends LinearLayout {
    /**
     * Progress is held as an integer from 0 to 10000, so a 0–1 fraction keeps four decimal places;
     * for example, 0.25 becomes 2500.
     */
    private static final int PROGRESS_BAR_MAX = 10000;
    /**
     * Each progress change animates linearly over this many milliseconds instead of jumping.
     */
    private static final long PROGRESS_BAR_UPDATE_INTERVAL_MS = 500;

    private final PlayerOverlayJsInterface jsInterface;
    private BaseWebView webView;
    private final ProgressBar progressBar;
    private final String htmlContent;

    public PlayerOverlayLayout(
            Context context, String htmlContent, String progressBarColor) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.minevel_sdk_layout_playeroverlay, this);

        jsInterface = new PlayerOverlayJsInterface();

        this.htmlContent = htmlContent;

        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(PROGRESS_BAR_MAX);

        initWebView();
        changeProgressbarColor(progressBarColor);
    }

    public void setActivity(VideoInterstitialActivity activity){
        jsInterface.setActivity(activity);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        // The web view comes from the inflated layout, so this must run after inflate in the
        // constructor.
        webView =  findViewById(R.id.webView);
        webView.addJavascriptInterface(jsInterface, "Android");
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void updateCountDownTimer(String second) {
        // The value is inserted between double quotes in a javascript: URL, so the loaded page
        // must define setCountDownTimer.
        webView.loadUrl("javascript:setCountDownTimer(\"" + second + "\")");
    }

    public void updateProgressBar(double progress) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                (int) (progress * PROGRESS_BAR_MAX));
        objectAnimator.setDuration(
                PROGRESS_BAR_UPDATE_INTERVAL_MS);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    private void changeProgressbarColor(String color) {
        LayerDrawable progressBarDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable progressDrawable = progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
        // Only the progress layer is tinted, and SRC_IN keeps that layer's shape. Color.parseColor
        // throws IllegalArgumentException for a color string it cannot parse.
        progressDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));

        progressBar.setProgressDrawable(progressBarDrawable);
    }
}
