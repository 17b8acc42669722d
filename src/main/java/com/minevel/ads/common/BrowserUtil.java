/*
 * Opens ad click URLs either in the SDK's own browser activity or by handing them to another app
 * on the device. Two flags, both on by default, choose the route in tryToOpenUrl, and the internal
 * browser wins whenever it is enabled. The external path first parses the URL as a full intent
 * URI, then falls back to a plain VIEW intent carrying the raw string.
 */
package com.minevel.ads.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.URLUtil;

import java.net.URISyntaxException;

public class BrowserUtil {

    private boolean isInternalBrowserEnabled = true;
    private boolean isExternalBrowserEnabled = true;

    private Context mContext;

    public BrowserUtil(Context context) {
        mContext = context;
    }

    public void enableInternalBrowser() {
        isInternalBrowserEnabled = true;
    }

    public void enableExternalBrowser() {
        isExternalBrowserEnabled = true;
    }

    public void disableInternalBrowser() {
        isInternalBrowserEnabled = false;
    }

    public void disableExternalBrowser() {
        isExternalBrowserEnabled = false;
    }

    public static boolean isWebPage(String url) {
        if (url == null) {
            return false;
        }
        return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
    }

    /**
     * True only when the host is exactly play.google.com and the URL carries an id query
     * parameter; a missing host returns false.
     */
    public static boolean isValidGooglePlayWebPage(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        return host.equals("play.google.com")
                && uri.getQueryParameter("id") != null;
    }

    /**
     * Returns true when the in-app browser was started or an external app accepted the URL, and
     * false when both routes are disabled or nothing handles it.
     */
    public boolean tryToOpenUrl(String url) {
        if (isInternalBrowserEnabled) {
            openUrlWithInAppBrowser(url);
            return true;
        } else if (isExternalBrowserEnabled) {
            return tryToOpenUrlWithExternalApp(url);
        }
        return false;
    }

    public void openUrlWithInAppBrowser(String url) {
        openUrlWithInAppBrowser(mContext, url);
    }

    public void openUrlWithInAppBrowser(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // the application context.
        Intent intent = new Intent(context, MinevelBrowserActivity.class);
        intent.putExtra(MinevelBrowserActivity.EXTRA_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean tryToOpenUrlWithExternalApp(String url) {
        return tryToOpenUrlWithExternalApp(mContext, url);
    }

    public boolean tryToOpenUrlWithExternalApp(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();

        try {
            // Parses intent: scheme URIs, with their action, package and extras, into a full
            // Intent; ordinary URLs parse into a VIEW intent with the URL as data.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // Requiring BROWSABLE and clearing the component and selector stops the parsed URI
                // from naming an explicit target, so only activities that accept browsable links
                // can match.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // MATCH_DEFAULT_ONLY limits the check to activities that startActivity would pick,
                // so the launch is attempted only when a handler exists.
                ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (URISyntaxException e) { }

        // Reached when parsing threw or no activity matched the parsed intent, and retries the raw
        // string as the data of a generic VIEW intent.
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (intent.resolveActivity(packageManager) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        // False tells the caller that no app on the device claims the URL.
        return false;
    }

}
