/*
 * Full-screen activity that shows an interstitial web view handed to it through the intent. It
 * turns off the title bar, status bar and navigation bar, takes the view from a binder inside the
 * intent's bundle, and adds it to the layout's container. The dismiss button and the back key both
 * lead to onBackPressed, so the view's listener hears onDismiss before the activity closes, and
 * onDestroy detaches and destroys the view.
 */
package com.minevel.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.minevel.ads.common.MinevelDataKeys;
import com.minevel.ads.common.NavigationBarHelper;
import com.minevel.ads.common.ObjectWrapperForBinder;

/**
 * Interstitial Ad Activity will show an interstitial ad in a full screen activity.
 */
public class MinevelInterstitialActivity extends Activity {
	RelativeLayout mContainerLayout;
	MinevelInterstitialWebView mMinevelInterstitialWebView;
	MinevelInterstitialWebView.EventListener mEventListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		NavigationBarHelper.hideNavigationBar(this);
		setContentView(R.layout.minevel_sdk_activity_interstitial);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra(MinevelDataKeys.INTERSTITIAL_INTENT_EXTRA_BUNDLE);
		// The intent must carry the bundle with this binder, and the binder must wrap a
		// MinevelInterstitialWebView, or the cast and the calls that follow fail.
		ObjectWrapperForBinder binder = (ObjectWrapperForBinder) bundle.
				getBinder(MinevelDataKeys.INTERSTITIAL_BUNDLE_BINDER);

		mMinevelInterstitialWebView = (MinevelInterstitialWebView) binder.getData();
		mEventListener = mMinevelInterstitialWebView.getEventListener();

		mContainerLayout = findViewById(R.id.minevel_sdk_interstitial_container);
		mMinevelInterstitialWebView.setCenterInParent();
		mContainerLayout.addView(mMinevelInterstitialWebView);

		ImageButton imgBtnDismiss = findViewById(R.id.imgBtnDismiss);
		// The web view is added after the button, so the button is raised to stay drawn above it.
		imgBtnDismiss.bringToFront();
		imgBtnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the click through onBackPressed so a click and the back key end the same
				// way.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(mEventListener != null) {
			mEventListener.onDismiss();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if(mMinevelInterstitialWebView != null) {
			// The view is removed from its parent before it is destroyed.
			mContainerLayout.removeView(mMinevelInterstitialWebView);
			mMinevelInterstitialWebView.destroy();
		}
		super.onDestroy();
	}
}
