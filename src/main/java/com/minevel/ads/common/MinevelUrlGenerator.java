/*
 * Builds an ad-server request URL from a host and a path, appending device, app, privacy and
 * test-mode query parameters in the constructor. The advertising ID is taken only from the
 * Identifier's cached info, so it is sent only if an earlier fetch stored it. Consent and GDPR
 * settings from Minevel decide whether that ID is filled in or left empty. Subclasses append more
 * parameters through the shared builder, and generateUrlString renders the result.
 */
package com.minevel.ads.common;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.minevel.ads.BuildConfig;
import com.minevel.ads.Minevel;
import com.minevel.ads.network.Network;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.Locale;

public class MinevelUrlGenerator {

    private static final String KEY_CACHE_BUSTER = "cb";
    private static final String KEY_BUNDLE = "bundle";
    private static final String KEY_IDFA = "ia";
    private static final String KEY_IDFA_TYPE = "type";
    private static final String KEY_LIMIT_AD_TRACKING = "lat";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_TEST_MODE = "test_mode";

    private static final String KEY_CONNECTION_TYPE = "conntype";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_OPERATOR_ID = "operator";
    private static final String KEY_OPERATOR_NAME = "operator_name";

    private static final String KEY_GDPR_APPLIES = "gdpr_applies";
    private static final String KEY_FORCE_GDPR_APPLIES = "force_gdpr_applies";
    private static final String KEY_CONSENT_STATUS = "current_consent_status";
    private static final String KEY_COPPA_STATUS = "coppa_applies";

    private static final String KEY_SCREEN_WIDTH = "sw";
    private static final String KEY_SCREEN_HEIGHT = "sh";

    protected static final String KEY_SCREEN_ORIENTATION = "so";

    /**
     * Public and shared with subclasses, which append to it before generateUrlString is called.
     */
    public Uri.Builder mUriBuilder;

    public MinevelUrlGenerator(Context context, String host, String path) {
        // Host and path are joined as plain strings, so any separator between them must already be
        // part of one of them.
        mUriBuilder = Uri.parse(host + path).buildUpon();

        Identifier identifier = Minevel.getIdentifier(context);

        AdvertisingIdClient.Info adInfo = identifier.getCachedAdInfo();
        // Missing ad info counts as limit ad tracking on, so lat is 1 and no ID is sent until a
        // fetch has stored the info.
        boolean isLATEnabled = adInfo == null || adInfo.isLimitAdTrackingEnabled();

        // The current time in milliseconds makes each URL unique, so caches do not reuse an
        // earlier response.
        mUriBuilder.appendQueryParameter(KEY_CACHE_BUSTER, Long.toString(new Date().getTime()));
        mUriBuilder.appendQueryParameter(KEY_SDK_VERSION, BuildConfig.VERSION_NAME);
        // Locale.toString gives forms such as en_US.
        mUriBuilder.appendQueryParameter(KEY_LOCALE, Locale.getDefault().toString());
        mUriBuilder.appendQueryParameter(KEY_IDFA_TYPE, "adid");
        mUriBuilder.appendQueryParameter(KEY_BUNDLE, context.getPackageName());
        mUriBuilder.appendQueryParameter(KEY_LIMIT_AD_TRACKING, isLATEnabled ? "1" : "0");

        setScreenData(context);

        mUriBuilder.appendQueryParameter(KEY_CONNECTION_TYPE, Network.getType(context).toString());
        mUriBuilder.appendQueryParameter(KEY_COUNTRY, identifier.getTelCountry());
        mUriBuilder.appendQueryParameter(KEY_OPERATOR_ID, identifier.getTelNetworkOperator());
        mUriBuilder.appendQueryParameter(KEY_OPERATOR_NAME, identifier.getTelNetworkOperatorName());

        mUriBuilder.appendQueryParameter(
                KEY_GDPR_APPLIES, Minevel.getGDPRApplies() ? "1" : "0");
        mUriBuilder.appendQueryParameter(
                KEY_FORCE_GDPR_APPLIES, Minevel.getForceGDPRApplies() ? "1" : "0");
        mUriBuilder.appendQueryParameter(
                KEY_CONSENT_STATUS, Minevel.getConsentStatus().getValue());
        mUriBuilder.appendQueryParameter(KEY_COPPA_STATUS, Minevel.getCoppaApplies() ? "1" : "0");

        setPersonalData(adInfo, isLATEnabled);

        // test_mode is appended only when the mode is not FALSE, and carries the mode's numeric
        // value.
        if (Minevel.getTestMode() != Minevel.TestMode.FALSE) {
            mUriBuilder.appendQueryParameter(
                    KEY_TEST_MODE, Integer.toString(Minevel.getTestMode().getValue()));
        }
    }

    @SuppressWarnings("deprecation")
    private void setScreenData(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point screenSize = new Point();
            // getRealSize includes system decorations such as the navigation bar, so sw and sh
            // give the full display size in the current orientation.
            wm.getDefaultDisplay().getRealSize(screenSize);

            mUriBuilder.appendQueryParameter(KEY_SCREEN_WIDTH, Integer.toString(screenSize.x));
            mUriBuilder.appendQueryParameter(KEY_SCREEN_HEIGHT, Integer.toString(screenSize.y));
        } else {
            // Used when no window service is available, falling back to the resource display
            // metrics.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            mUriBuilder.appendQueryParameter(KEY_SCREEN_WIDTH, Integer.toString(dm.widthPixels));
            mUriBuilder.appendQueryParameter(KEY_SCREEN_HEIGHT, Integer.toString(dm.heightPixels));
        }
    }

    private void setPersonalData(AdvertisingIdClient.Info adInfo, boolean isLATEnabled) {
        // If the consent status is UNKNOWN, we will not pass IDFA to adserver if lat == true.
        // Otherwise lat must be off too, and where GDPR applies (or is forced) the consent must be
        // EXPLICIT_YES.
        boolean shouldSendAdId;
        // For example, with lat off, GDPR forced and a known status other than EXPLICIT_YES, ia is
        // sent empty; with GDPR not applying, the ID is sent.
        if (Minevel.getConsentStatus() == ConsentStatus.UNKNOWN) {
            shouldSendAdId = !isLATEnabled;
        } else {
            boolean gdprApplies = Minevel.getGDPRApplies() || Minevel.getForceGDPRApplies();
            shouldSendAdId = !isLATEnabled
                    && (!gdprApplies || Minevel.getConsentStatus() == ConsentStatus.EXPLICIT_YES);
        }

        // The ia key is always present, and it carries an empty value whenever the ID is withheld.
        if (shouldSendAdId && (adInfo != null) && (adInfo.getId() != null)) {
            mUriBuilder.appendQueryParameter(KEY_IDFA, adInfo.getId());
        } else {
            mUriBuilder.appendQueryParameter(KEY_IDFA, "");
        }
    }

    /**
     * Can be called repeatedly, and each call renders the builder's current parameters.
     */
    public String generateUrlString() {
        return mUriBuilder.build().toString();
    }

}
