package com.minevel.ads.common;

import android.net.Uri;

public class UrlGenerator<T extends UrlGenerator> {
    public Uri.Builder mUriBuilder;

    public UrlGenerator(String urlHost, String urlPath) {
        // Host and path are joined with no separator, so one of them must supply the slash.
        mUriBuilder = Uri.parse(urlHost + urlPath).buildUpon();
    }

    /**
     * Appends encoded query param
     *
     * @param key   param key
     * @param value param value
     */
    public void addParam(String key, String value) {
        // A repeated key is appended again rather than replacing the earlier value.
        mUriBuilder.appendQueryParameter(key, value);
    }

    /**
     * Generate url string
     *
     * @return full url string with param
     */
    public String generateUrlString() {
        return mUriBuilder.build().toString();
    }
}
