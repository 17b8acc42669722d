/*
 * Holds bitmaps keyed by string in a least-recently-used cache, and passes every lookup and store
 * straight to Android's LruCache.
 */
package com.minevel.ads.common;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private static int MAX_ENTRY_COUNT = 13;

    private LruCache<String, Bitmap> mLruCache;

    public BitmapCache() {
        // The default sizeOf counts each entry as one, so the cap is 13 bitmaps whatever their
        // pixel size, and a fourteenth entry evicts the least recently used one.
        mLruCache = new LruCache<>(MAX_ENTRY_COUNT);
    }

    public Bitmap getBitmap(String key) {
        return mLruCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mLruCache.put(key, bitmap);
    }

}
