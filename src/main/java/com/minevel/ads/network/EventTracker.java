/*
 * Fires tracking pings. Each URI becomes a GET request added to the shared Volley queue from
 * MinevelVolley. The list and varargs overloads only loop over their input and call the single-URI
 * form.
 */
package com.minevel.ads.network;

import android.content.Context;

import androidx.annotation.Nullable;

import com.minevel.ads.Minevel;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class EventTracker {
    Context context;
    MinevelVolley minevelVolley;

    public EventTracker(Context context) {
        this.context = context;
        minevelVolley = MinevelVolley.getInstance(context);
    }

    public void trackUri(String uri) {
        // No response or error listener is attached, so each request is fire-and-forget and
        // nothing is done with its result or failure.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                null, null);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy());
        minevelVolley.addToRequestQueue(stringRequest);
        Minevel.log("[Minevel SDK]", "[EventTracker]", "Tracking Event: " + uri);
    }

    public void trackUri(@Nullable List<String> uriList) {
        // A null list, like a null array in the varargs overload, is a no-op rather than an error.
        if (uriList == null) {
            return;
        }
        for (String uri : uriList) {
            trackUri(uri);
        }
    }

    public void trackUri(@Nullable String... uriArray) {
        if (uriArray == null) {
            return;
        }
        for (String uri : uriArray) {
            trackUri(uri);
        }
    }
}
