/*
 * Loads remote images as bitmaps through the SDK's Volley request queue and stores each result in
 * the bitmap cache supplied by Minevel. A URL already in the cache is served at once on the
 * calling thread. Otherwise an ImageRequest decodes the image in RGB_565, and the listener fires
 * from the response or error callback. batchLoadImages counts completions across a list and
 * signals once when all have loaded, while loadImageView routes a single result into an ImageView.
 */
package com.minevel.ads.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.minevel.ads.Minevel;
import com.minevel.ads.network.MinevelVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.List;

public class ImageLoader {

    private MinevelVolley mMinevelVolley;

    /**
     * Static and reassigned by every constructor, so all loaders share whichever cache Minevel
     * returned most recently.
     */
    private static BitmapCache mCache;

    /**
     * Completion count for the current batch; it is reset when a batch starts and again after it
     * completes.
     */
    private int mFinishedCount;

    public ImageLoader(Context context) {
        mMinevelVolley = MinevelVolley.getInstance(context);
        mCache = Minevel.getBitmapCache();
    }

    private void resetBatchCounter() {
        mFinishedCount = 0;
    }

    private void increaseBatchCounter() {
        mFinishedCount++;
    }

    public void batchLoadImages(List<String> urls, final OnBatchImageEventListener eventListener) {
        // Captured before the loop so every callback compares against the list size; an empty list
        // never calls the listener.
        final int batchCount = urls.size();
        resetBatchCounter();

        for (final String url : urls) {
            Bitmap cachedBitmap = mCache.getBitmap(url);
            if (cachedBitmap == null) {
                // A max width and height of 0 means Volley applies no downscaling, and RGB_565
                // stores two bytes per pixel without alpha.
                ImageRequest imageRequest = new ImageRequest(url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                mCache.putBitmap(url, response);

                                increaseBatchCounter();

                                // Whichever response brings the count to the list size triggers
                                // the single completion callback; with three URLs and one cached,
                                // this is the second network response.
                                if (mFinishedCount == batchCount) {
                                    resetBatchCounter();
                                    eventListener.onBatchImageLoadedAndCached();
                                }
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Each failing URL calls this once, and a failed URL does not add
                                // to the count.
                                eventListener.onBatchImageLoadFail();
                            }
                        });
                mMinevelVolley.addToRequestQueue(imageRequest);
            } else {
                mCache.putBitmap(url, cachedBitmap);

                increaseBatchCounter();

                // Cache hits are counted synchronously, so a fully cached list calls the listener
                // before batchLoadImages returns.
                if (mFinishedCount == batchCount) {
                    resetBatchCounter();
                    eventListener.onBatchImageLoadedAndCached();
                }
            }
        }
    }

    /**
     * A cache hit calls the listener synchronously; a miss calls it later from the request's
     * response or error callback.
     */
    public void loadImage(final String url, final OnImageEventListener eventListener) {
        Bitmap cachedBitmap = mCache.getBitmap(url);
        if (cachedBitmap == null) {
            ImageRequest imageRequest = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            mCache.putBitmap(url, response);
                            eventListener.onImageLoadedAndCached(response);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            eventListener.onImageLoadFail();
                        }
                    });
            mMinevelVolley.addToRequestQueue(imageRequest);
        } else {
            mCache.putBitmap(url, cachedBitmap);
            eventListener.onImageLoadedAndCached(cachedBitmap);
        }
    }

    /**
     * Failures are only logged, and the ImageView keeps whatever it already shows.
     */
    public void loadImageView(final ImageView imageView, final String url) {
        loadImage(url, new OnImageEventListener() {
            @Override
            public void onImageLoadedAndCached(Bitmap image) {
                imageView.setImageBitmap(image);
            }

            @Override
            public void onImageLoadFail() {
                Minevel.log("[Minevel SDK]", "Fail to load and cache image:", url);
            }
        });
    }

    public interface OnBatchImageEventListener {
        void onBatchImageLoadedAndCached();
        void onBatchImageLoadFail();
    }

    public interface OnImageEventListener {
        void onImageLoadedAndCached(Bitmap image);
        void onImageLoadFail();
    }

}
