/*
 * Shows the URL from the EXTRA_URL intent extra in a full-screen WebView with a close button and a
 * text line showing the current address. onCreate sets up the buttons and the text view first,
 * then the WebView, then loads the URL, because the loading code and the WebView callback both
 * write to mTextViewUrl. Web pages stay in the WebView. Google Play web pages are sent to the
 * market app. Other URLs go through BrowserUtil with its internal browser disabled, and the
 * activity finishes once they open.
 */
package com.minevel.ads.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.ads.Minevel;
import com.minevel.ads.R;

/**
 * An Activity to display the product information.
 */
public class MinevelBrowserActivity extends Activity {
    /**
     * Intent extra key holding the first URL that loadUrl reads.
     */
    public static String EXTRA_URL = "URL";

    private static final String LOG_TAG = "[Minevel SDK]";

    private ImageButton imgBtnClose;
    private WebView mWebView;
    private BrowserUtil mBrowserUtil;
    private TextView mTextViewUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NavigationBarHelper.hideNavigationBar(this);
        setContentView(R.layout.minevel_sdk_activity_browser);

        mBrowserUtil = new BrowserUtil(this);

        initializeButtons();
        initializeWebView();

        loadUrl();
    }

    @Override
    public void finish() {
        // Every view is removed from the window's decor view before the activity finishes.
        ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView();
        viewGroup.removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is always set in onCreate, so destroy runs on the instance made there.
        mWebView.destroy();
        mWebView = null;
    }

    private void initializeButtons() {
        imgBtnClose = findViewById(R.id.img_btn_close);
        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextViewUrl = findViewById(R.id.text_view_url);
    }

    private void initializeWebView() {
        mWebView = new BaseWebView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);

        RelativeLayout layout = findViewById(R.id.browser);
        // Index 0 puts the WebView first among the layout's children, so it is drawn beneath the
        // ones from the layout file.
        layout.addView(mWebView, 0);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Minevel.log(LOG_TAG, "In-app browser loads url:", url);
                mTextViewUrl.setText(url);
                if (BrowserUtil.isValidGooglePlayWebPage(url)) {
                    String appPackageName = Uri.parse(url).getQueryParameter("id");
                    boolean isOpened = mBrowserUtil.tryToOpenUrlWithExternalApp("market://details?id=" + appPackageName);
                    if (isOpened) {
                        finish();
                        return true;
                    }
                }

                if (BrowserUtil.isWebPage(url)) {
                    view.loadUrl(url);
                    return true;
                }

                // A URL that is not a web page, such as a custom scheme, is handed to BrowserUtil
                // with the internal browser disabled. If that fails, returning false lets the
                // WebView load it itself.
                mBrowserUtil.disableInternalBrowser();
                boolean isOpened = mBrowserUtil.tryToOpenUrl(url);
                if (isOpened) {
                    finish();
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
    }

    private void loadUrl() {
        final Intent intent = getIntent();
        final String url = intent.getStringExtra(EXTRA_URL);

        mTextViewUrl.setText(url);
        Minevel.log(LOG_TAG, "In-app browser initial loads url:", url);

        // The first URL gets no Play check. A non-web URL is handed off, and the activity finishes
        // whether or not it opened, so an empty browser is never left on screen.
        if (BrowserUtil.isWebPage(url)) {
            mWebView.loadUrl(url);
        } else {
            mBrowserUtil.disableInternalBrowser();
            boolean isOpened = mBrowserUtil.tryToOpenUrl(url);
            if (!isOpened) {
                Minevel.log(LOG_TAG, "In-app browser fail to load url:", url);
            }
            finish();
        }
    }
}
