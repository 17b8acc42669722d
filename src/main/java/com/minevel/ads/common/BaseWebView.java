package com.minevel.ads.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * WebView with JavaScript on, as ad creatives and the player overlay need it.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Centres this view in a RelativeLayout parent. It may be called before or after the view is
     * added, since the rule travels with the layout parameters.
     */
    public void setCenterInParent() {
        RelativeLayout.LayoutParams layoutParams = getLayoutParams() instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) getLayoutParams()
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
    }
}
