package com.minevel.ads;

import android.content.Context;
import android.util.Pair;

import com.minevel.ads.common.AdUnitIdentifier;
import com.minevel.ads.common.Identifier;
import com.minevel.ads.common.PredictUrlGenerator;
import com.minevel.ads.network.MinevelVolley;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to predict ads.
 */
public class MinevelPredictor {
    private Context mContext;
    /**
     * -1 means no status was received and maps to NETWORK_ERROR. The field is shared by all
     * requests from this instance.
     */
    private int mResCode = -1;
    private EventListener mEventListener;
    private String mNetworkHost = "https://ads.adserver.example";

    /**
     * Public inferface for communication between a {@code MinevelPredictor} and the object which implements this interface.
     */
    public interface EventListener {

        /**
         * Called when the prediction server responds successfully.
         * @param adUnitId The ad unit ID which is to be used to load the predicted ad.
         * @param imageUrls The URLs which need to be prefetched by the external cache.
         */
        void onPredictSuccess(String adUnitId, List<String> imageUrls);

        /**
         * Called when there is a problem with the prediction.
         * @param adUnitId The ad unit ID which is to be used to load the predicted ad.
         * @param error The error code.
         */
        void onPredictFailed(String adUnitId, MinevelError error);
    }

    /**
     * Constructor of {@code MinevelPredictor} with default {@code MinevelPredictHandler}
     * @param context The context used to send prediction request.
     */
    public MinevelPredictor(Context context) {
        // MinevelPredictHandler is used as the event listener.
        this(context, new MinevelPredictHandler(context));
    }

    /**
     * Constructor of {@code MinevelPredictor}.
     * @param context The context used to send prediction request.
     * @param eventListener The event listener of the {@code MinevelPredictor}
     */
    public MinevelPredictor(Context context, EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;
    }

    private String getNetworkHost() {
        return mNetworkHost;
    }

    public void setNetworkHost(String networkHost) {
        this.mNetworkHost = networkHost;
    }

    private String getPredictPath() {
        return BuildConfig.MINEVEL_PREDICT_PATH;
    }

    /**
     * Start to predict ad.
     * @param adUnitId The ad unit ID which is to be used to load the predicted ad.
     */
    public void predictAd(final AdUnitIdentifier adUnitId) {
        Minevel.log("[Minevel SDK]", "[Predict Mode]", "start to predict Ad", adUnitId.build());
        final Identifier identifier = Minevel.getIdentifier(mContext);
        // Prediction needs advertising id info. Cached info skips the fetch, and freshly fetched
        // info is cached for later calls.
        AdvertisingIdClient.Info adInfo = identifier.getCachedAdInfo();
        if (adInfo != null) {
            internalPredictAd(adUnitId);
        } else {
            identifier.getAdInfo(new Identifier.EventListener() {

                @Override
                public void onAdInfoFetched(AdvertisingIdClient.Info adInfo) {
                    identifier.setCachedAdInfo(adInfo);
                    internalPredictAd(adUnitId);
                }
            });
        }
    }

    /**
     * Parse the prediction server response
     * @param response the server response
     * @return A pair of the line item IDs and the image URLs to prefetch; parts that could not be parsed are null.
     */
    private Pair<List<String>, List<String>> getItemList(String response) {
        List<String> keys = null;
        List<String> imageList = null;
        try {
            JSONObject object = new JSONObject(response);
            // The expected shape is {"line_items":[{"id":…, "prefetch_images":[…]}]}. A missing
            // "line_items" or non-JSON input leaves both lists null. An error partway through
            // returns the items parsed so far.
            JSONArray array = object.getJSONArray("line_items");
            keys = new ArrayList<>();
            imageList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getJSONObject(i).getString("id"));
                JSONArray imageArray = array.getJSONObject(i).getJSONArray("prefetch_images");
                for (int j = 0; j < imageArray.length(); j++) {
                    imageList.add(imageArray.getString(j));
                }
            }
        } catch (JSONException ignored) { }

        return new Pair<>(keys, imageList);
    }


    private void internalPredictAd(final AdUnitIdentifier adUnitId) {
        // At 3 live predictions for this unit the request is dropped, and no listener callback is
        // made.
        if (MinevelPredictCache.getInstance().sizeExceedCapacity(adUnitId)) {
            Minevel.log("[Minevel SDK]", "[Predict Mode]", "prediction cancelled (Too many predict requests)");
            return;
        }
        final String predictId = generatePredictId();
        final String predictUri = getPredictUri(adUnitId.build(), predictId);
        // A placeholder with null items takes a slot while the request is in flight. A prediction
        // replaces it under the same id, and that update path skips the capacity check; anything
        // else removes it.
        MinevelPredictCache.getInstance().setPredictStatus(adUnitId, predictId, null);

        StringRequest req = new StringRequest(Request.Method.POST, predictUri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Statuses other than 200 call neither listener method.
                        if (mResCode == HttpURLConnection.HTTP_OK) {
                            Pair<List<String>, List<String>> items = getItemList(response);
                            // items.first is null when the response did not parse: the placeholder
                            // is dropped and the failure reported.
                            if (items.first == null) {
                                MinevelPredictCache.getInstance().removePredictStatus(adUnitId, predictId);
                                mEventListener.onPredictFailed(adUnitId.build(), MinevelError.INVALID_JSON);
                                return;
                            }
                            MinevelPredictCache.getInstance().setPredictStatus(adUnitId, predictId, items.first);
                            mEventListener.onPredictSuccess(adUnitId.build(), items.second);
                        } else {
                            // No prediction came, so the placeholder gives up its slot.
                            MinevelPredictCache.getInstance().removePredictStatus(adUnitId, predictId);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed prediction gives up its placeholder, so it holds no slot.
                        MinevelPredictCache.getInstance().removePredictStatus(adUnitId, predictId);
                        // Without a network response, as after a timeout or with no connection,
                        // mResCode is -1.
                        if (volleyError.networkResponse != null) {
                            mResCode = volleyError.networkResponse.statusCode;
                        } else {
                            mResCode = -1;
                        }
                        // 4xx gives BAD_REQUEST, 5xx gives INTERNAL_SERVER_ERROR, and anything
                        // else, including -1, gives NETWORK_ERROR.
                        if (HttpURLConnection.HTTP_BAD_REQUEST <= mResCode
                                && mResCode <= HttpURLConnection.HTTP_BAD_REQUEST + 99) {
                            mEventListener.onPredictFailed(adUnitId.build(), MinevelError.BAD_REQUEST);
                        } else if (HttpURLConnection.HTTP_INTERNAL_ERROR <= mResCode
                                && mResCode <= HttpURLConnection.HTTP_INTERNAL_ERROR + 99) {
                            mEventListener.onPredictFailed(adUnitId.build(), MinevelError.INTERNAL_SERVER_ERROR);
                        } else {
                            mEventListener.onPredictFailed(adUnitId.build(), MinevelError.NETWORK_ERROR);
                        }
                    }
                })
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this before delivering onResponse, so the status is already set
                // when onResponse reads it.
                mResCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };

        MinevelVolley.getInstance(mContext).addToRequestQueue(req);
    }

    private String generatePredictId() {
        // A random UUID keeps ids from concurrent predictions apart in the per-unit map.
        return UUID.randomUUID().toString();
    }

    private String getPredictUri(String adUnitId, String predictId) {
        PredictUrlGenerator predictUrlGenerator =  new PredictUrlGenerator(mContext, getNetworkHost(), getPredictPath())
                .withAdUnitId(adUnitId)
                .withPredictId(predictId);
        return predictUrlGenerator.generateUrlString();
    }
}
