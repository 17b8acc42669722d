/*
 * Maps display rows to original content rows while ads are inserted between them. It uses a list
 * indexed by display position and a map from original position to ad object. A list entry of zero
 * or more is a content row's original index, and a negative entry marks an ad row by its negated
 * view type. View type, ad lookup and insertion point are all derived from that list, while the
 * map keys each ad by the original position it precedes.
 */
package com.minevel.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinevelAdPlacer {

    private static final int AD_TYPE_COUNT = 2;
    public static final int VIEW_TYPE_ORIGINAL_CONTENT = 0;
    public static final int VIEW_TYPE_AD_NATIVE = 1;
    public static final int VIEW_TYPE_AD_BANNER = 2;

    /**
     * Captured once at construction; it bounds the original positions that
     * insertAdAtOriginalPosition accepts.
     */
    private int mOriginalAdapterItemCount;
    private Map<Integer, Object> mAdMap = new HashMap<>();
    /**
     * With count 3 and a native ad at original position 1 the list is [0, -1, 1, 2], showing the
     * ad just before content row 1.
     */
    private List<Integer> mAdaptedPositions = new ArrayList<Integer>();

    public MinevelAdPlacer(int count) {
        for (int position = 0; position < count; ++position) {
            mAdaptedPositions.add(position);
        }
        mOriginalAdapterItemCount = count;
    }

    // Lifecycle

    public void destroy() {
        for (Map.Entry<Integer, Object> entry : mAdMap.entrySet()) {
            Object ad = entry.getValue();
            if (ad instanceof MinevelNativeAd) {
                ((MinevelNativeAd) ad).destroy();
            } else if (ad instanceof MinevelBannerAd) {
                ((MinevelBannerAd) ad).destroy();
            }
        }
        mAdMap.clear();
        mAdaptedPositions.clear();
    }

    // Positions Management

    private int getPositionPlaceholder(int viewType) {
        // View types 1 and 2 become -1 and -2, which can never collide with original indexes,
        // since those start at 0.
        return -viewType;
    }

    public int getItemViewType(int position) {
        int positionPlaceholder = getOriginalPosition(position);
        if (positionPlaceholder >= 0) {
            return VIEW_TYPE_ORIGINAL_CONTENT;
        }
        // A placeholder of -2 yields VIEW_TYPE_AD_BANNER.
        return -positionPlaceholder;
    }

    public int getAdTypeCount() {
        return AD_TYPE_COUNT;
    }

    public int getOriginalPosition(int position) {
        return mAdaptedPositions.get(position);
    }

    public int getItemCount() {
        return mAdaptedPositions.size();
    }

    // Ads Management

    public Object getAdAtOriginalPosition(int originalPosition) {
        return mAdMap.get(originalPosition);
    }

    public boolean isAd(int position) {
        return isAdViewType(getItemViewType(position));
    }

    public boolean isAdViewType(int viewType) {
        return viewType != VIEW_TYPE_ORIGINAL_CONTENT;
    }

    public boolean isNativeAd(int position) {
        return getItemViewType(position) == VIEW_TYPE_AD_NATIVE;
    }

    public boolean isBannerAd(int position) {
        return getItemViewType(position) == VIEW_TYPE_AD_BANNER;
    }

    public Object getAd(int position) {
        int totalAds = 0;
        // Subtracts the ad rows before position to recover the original position the ad is keyed
        // by. With [0, -1, 1, 2] and position 1, no earlier row is an ad, so the key is 1, the
        // native ad's key.
        for (int i = 0; i < position; i++) {
            if (isAd(i)) {
                totalAds++;
            }
        }
        int originalPosition = position - totalAds;
        return getAdAtOriginalPosition(originalPosition);
    }

    public boolean isAdAtOriginalPosition(int originalPosition) {
        return (mAdMap.get(originalPosition) != null);
    }

    public int insertAdAtOriginalPosition(int originalPosition, Object ad) {
        // The duplicate check runs first; an out-of-range key finds nothing in the map and then
        // fails the bounds check below.
        if (isAdAtOriginalPosition(originalPosition)) {
            throw new UnsupportedOperationException("An ad is already inserted to this position");
        }
        if (originalPosition < 0 || originalPosition >= mOriginalAdapterItemCount) {
            throw new IndexOutOfBoundsException("The insert position is out of bound");
        }

        // Get viewType of Ad
        int insertViewType = VIEW_TYPE_ORIGINAL_CONTENT;
        if (ad instanceof MinevelNativeAd) {
            insertViewType = VIEW_TYPE_AD_NATIVE;
        } else if (ad instanceof MinevelBannerAd) {
            insertViewType = VIEW_TYPE_AD_BANNER;
        }
        if (insertViewType == VIEW_TYPE_ORIGINAL_CONTENT) {
            throw new UnsupportedOperationException("The ad format is not supported");
        }

        // Find the Adapted Position (Display Position) by iterating through all Ads before the insert position
        int positionInsert = originalPosition;
        // Placeholders are negative, so they never stop the loop and never count. Each content row
        // with an index below originalPosition that has an ad keyed to it shifts the insert index
        // by one. Inserting at 2 into [0, -1, 1, 2] with an ad at 1 gives index 3 and [0, -1, 1,
        // -x, 2].
        for (int i = 0, length = getItemCount(); i < length; i++) {
            int positionNext = getOriginalPosition(i);
            if (positionNext >= originalPosition) {
                break;
            }
            if (isAdAtOriginalPosition(positionNext)) {
                positionInsert++;
            }
        }

        // Add the Ad to list and map
        mAdaptedPositions.add(positionInsert, getPositionPlaceholder(insertViewType));
        mAdMap.put(originalPosition, ad);

        // The returned value is the display index of the new ad row.
        return positionInsert;
    }

}
