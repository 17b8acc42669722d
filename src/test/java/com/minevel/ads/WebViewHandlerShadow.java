package com.minevel.ads;

import android.os.Handler;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's WebView has no engine, so its getHandler() is always null; a device's WebView
 * gives the view's own handler once attached, as this does.
 */
@Implements(WebView.class)
public class WebViewHandlerShadow extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected Handler getHandler() {
        Object attachInfo = ReflectionHelpers.getField(webView, "mAttachInfo");
        return attachInfo == null ? null : ReflectionHelpers.<Handler>getField(attachInfo, "mHandler");
    }
}
