/*
 * Shows an HTML creative in a web view by wrapping the fragment in a zero-margin page and loading
 * it on the view's handler. A touch listener reports short taps to the EventListener.
 */
package com.minevel.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.minevel.ads.common.BaseWebView;

public class MinevelBannerWebView extends BaseWebView {

    interface EventListener {

        void onClick();

    }

    EventListener mEventListener;

    public MinevelBannerWebView(Context context, EventListener eventListener) {
        super(context);
        mEventListener = eventListener;

        setOnTouchListener(new WebViewListener());
    }

    public void loadHtml(final String html) {
        // getHandler is non-null only while the view is attached to a window, so loadHtml expects
        // an attached view.
        getHandler().post(new Runnable() {
            public void run() {
                loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
            }
        });
    }

    public void loadCreative(String responseString) {
        String html = "<html><head></head><body style=\"margin:0;padding:0\">" + responseString + "</body></html>";
        loadHtml(html);
    }

    private class WebViewListener implements View.OnTouchListener {

        private static final long MAX_TOUCH_DURATION = 500;

        private long mDownTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownTime = event.getEventTime();
                    break;

                case MotionEvent.ACTION_UP:
                    long upTime = event.getEventTime();
                    // With a press at 1000 ms, a release at 1400 ms is 400 ms and counts as a
                    // click, but a release at 1600 ms does not.
                    if (upTime - mDownTime <= MAX_TOUCH_DURATION) {
                        mEventListener.onClick();
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the web view still handles scrolling
            // and link taps.
            return false;
        }

    }

}
