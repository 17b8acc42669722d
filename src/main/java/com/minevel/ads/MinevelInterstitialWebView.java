package com.minevel.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.minevel.ads.common.BaseWebView;

/**
 * Holds an interstitial creative; MinevelInterstitialActivity shows it full screen and reports its
 * dismissal through the EventListener.
 */
@SuppressLint("ViewConstructor")
public class MinevelInterstitialWebView extends BaseWebView {

    public interface EventListener {
        void onDismiss();
    }

    private final EventListener mEventListener;

    public MinevelInterstitialWebView(Context context, EventListener eventListener) {
        super(context);
        mEventListener = eventListener;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }
}
