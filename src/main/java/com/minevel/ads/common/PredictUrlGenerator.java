/*
 * Extends the base request URL with ad unit and prediction identifiers, through chainable methods
 * that each return this.
 */
package com.minevel.ads.common;

import android.content.Context;

public class PredictUrlGenerator extends MinevelUrlGenerator {

    private static final String KEY_AD_UNIT_ID = "adunitid";
    private static final String KEY_PREDICT_ID = "predictid";

    public PredictUrlGenerator(Context context, String host, String path) {
        super(context, host, path);
    }

    public PredictUrlGenerator withAdUnitId(String adUnitId) {
        // Each call appends another adunitid parameter, so calling it twice sends the key twice.
        mUriBuilder.appendQueryParameter(KEY_AD_UNIT_ID, adUnitId);
        return this;
    }

    public PredictUrlGenerator withPredictId(String predictId) {
        // A null predict ID is skipped, which leaves the parameter out entirely.
        if (predictId != null) {
            mUriBuilder.appendQueryParameter(KEY_PREDICT_ID, predictId);
        }
        return this;
    }
}
