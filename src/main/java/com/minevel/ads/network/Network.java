/*
 * Maps the active connection reported by ConnectivityManager to one of five values. No manager, no
 * active network, or a connection that is not connected all give NONE.
 */
package com.minevel.ads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active connection type; its name is sent as the connection type request parameter.
 */
public enum Network {
    NONE,
    WIFI,
    MOBILE,
    ETHERNET,
    UNKNOWN;

    @SuppressWarnings("deprecation")
    public static Network getType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated like having no active network.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NONE;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            // Any other connected type, such as Bluetooth or VPN, becomes UNKNOWN.
            default:
                return UNKNOWN;
        }
    }
}
