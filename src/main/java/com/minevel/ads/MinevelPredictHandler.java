package com.minevel.ads;

import android.content.Context;

import com.minevel.ads.common.ImageLoader;

import java.util.List;

/**
 * The predictor's default listener: prefetches the predicted ads' images into the SDK's bitmap
 * cache, and logs failures.
 */
public class MinevelPredictHandler implements MinevelPredictor.EventListener {

    private final Context mContext;

    public MinevelPredictHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onPredictSuccess(final String adUnitId, List<String> imageUrls) {
        // The list is null when the response could not be parsed.
        if (imageUrls == null) {
            return;
        }
        new ImageLoader(mContext).batchLoadImages(imageUrls, new ImageLoader.OnBatchImageEventListener() {
            @Override
            public void onBatchImageLoadedAndCached() {
                Minevel.log("[Minevel SDK]", "[Predict Mode]", "images prefetched for", adUnitId);
            }

            @Override
            public void onBatchImageLoadFail() {
                Minevel.log("[Minevel SDK]", "[Predict Mode]", "image prefetch failed for", adUnitId);
            }
        });
    }

    @Override
    public void onPredictFailed(String adUnitId, MinevelError error) {
        Minevel.log("[Minevel SDK]", "[Predict Mode]", "prediction failed for", adUnitId, error.toString());
    }
}
