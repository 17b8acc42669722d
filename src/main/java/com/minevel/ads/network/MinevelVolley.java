/*
 * Keeps one process-wide Volley request queue behind a lazily created singleton. The first
 * getInstance call builds it from that context's application context. Later calls return the same
 * instance and ignore their context argument.
 */
package com.minevel.ads.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MinevelVolley {
    private static MinevelVolley instance;
    private static Context context;
    private RequestQueue requestQueue;

    private MinevelVolley(Context ctx) {
        context = ctx;
        requestQueue = getRequestQueue();
    }

    public static synchronized MinevelVolley getInstance(Context context) {
        if (instance == null) {
            instance = new MinevelVolley(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built from the application context rather than the context passed in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Synchronized on the instance, so concurrent adds pass through getRequestQueue one at a time.
     */
    public synchronized <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
