/*
 * Presents a wrapped adapter to a list with ad rows mixed in, translating each display position
 * through a MinevelAdPlacer. Content rows are answered by the wrapped adapter at the mapped
 * original position. Ad rows return the ad object, an id made from the ad's identity and the ad's
 * own view. insertAd adds an ad to the placer and notifies observers registered on this adapter.
 */
package com.minevel.ads;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

/**
 * ListAdapter that wraps another adapter and maps display rows through MinevelAdPlacer. The
 * original item count is read once, in the constructor, so items added to the wrapped adapter
 * later are not mapped.
 */
public class MinevelAdAdapter implements ListAdapter {

    /**
     * Observers registered here are never passed to the wrapped adapter, so its own change events
     * do not reach them; only insertAd fires notifyChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Adapter mOriginalAdapter;
    private MinevelAdPlacer mMinevelAdPlacer;

    public MinevelAdAdapter(Adapter originalAdapter) {
        mOriginalAdapter = originalAdapter;
        mMinevelAdPlacer = new MinevelAdPlacer(mOriginalAdapter.getCount());
    }

    // Lifecycle

    public void destroy() {
        // The placer destroys every inserted ad and empties its position list, so getCount returns
        // 0 afterwards.
        if (mMinevelAdPlacer != null) {
            mMinevelAdPlacer.destroy();
        }
    }

    // Ads Management

    public void insertAd(int originalPosition, Object ad) {
        // The placer throws for an occupied position, an out-of-range position or an unsupported
        // ad type, and then notifyChanged is not reached.
        mMinevelAdPlacer.insertAdAtOriginalPosition(originalPosition, ad);

        mDataSetObservable.notifyChanged();
    }

    // Data Observer

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    // Adapter Management

    @Override
    public int getCount() {
        return mMinevelAdPlacer.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        Object ad = mMinevelAdPlacer.isAd(position) ? mMinevelAdPlacer.getAd(position) : null;
        if (ad != null) {
            return ad;
        }
        int originalPosition = mMinevelAdPlacer.getOriginalPosition(position);
        return mOriginalAdapter.getItem(originalPosition);
    }

    @Override
    public long getItemId(int position) {
        Object ad = mMinevelAdPlacer.isAd(position) ? mMinevelAdPlacer.getAd(position) : null;
        if (ad != null) {
            // An ad row's id is its identity hash code negated; for example, a hash of 1234 gives
            // the id -1234.
            return -System.identityHashCode(ad);
        }
        int originalPosition = mMinevelAdPlacer.getOriginalPosition(position);
        return mOriginalAdapter.getItemId(originalPosition);
    }

    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;

        // Native ad rows return the ad's own view and ignore convertView.
        if (mMinevelAdPlacer.isNativeAd(position)) {
            MinevelNativeAd minevelNativeAd = (MinevelNativeAd) mMinevelAdPlacer.getAd(position);
            resultView = minevelNativeAd.getAdView();

        } else if (mMinevelAdPlacer.isBannerAd(position)) {
            MinevelBannerAd minevelBannerAd = (MinevelBannerAd) mMinevelAdPlacer.getAd(position);

            // Create an anchor for setCenterInParent()
            MinevelBannerWebView minevelBannerWebView = minevelBannerAd.getView();
            // Each call builds a new RelativeLayout, and convertView is not reused for banner
            // rows.
            RelativeLayout layout = new RelativeLayout(minevelBannerAd.getContext());

            // A view can have only one parent, and addView throws if the web view is still
            // attached to a layout from an earlier call.
            if (minevelBannerWebView.getParent() != null) {
                ((ViewGroup) minevelBannerWebView.getParent()).removeView(minevelBannerWebView);
            }
            layout.addView(minevelBannerWebView);
            minevelBannerWebView.setCenterInParent();

            resultView = layout;
        } else {
            int originalPosition = mMinevelAdPlacer.getOriginalPosition(position);
            resultView = mOriginalAdapter.getView(originalPosition, convertView, parent);
        }
        return resultView;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = mMinevelAdPlacer.getItemViewType(position);
        if (mMinevelAdPlacer.isAd(position)) {
            // Ad types are numbered after the wrapped adapter's types. With 3 original types,
            // native (1) becomes 3 and banner (2) becomes 4, which stays below getViewTypeCount's
            // 3 + 2 = 5.
            return mOriginalAdapter.getViewTypeCount() + viewType - 1;

        } else {
            int originalPosition = mMinevelAdPlacer.getOriginalPosition(position);
            return mOriginalAdapter.getItemViewType(originalPosition);
        }
    }

    @Override
    public int getViewTypeCount() {
        return mOriginalAdapter.getViewTypeCount() + mMinevelAdPlacer.getAdTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The plain Adapter interface has no areAllItemsEnabled, so other adapters report false
        // and the list then asks isEnabled for each row.
        if (mOriginalAdapter instanceof ListAdapter) {
            return ((ListAdapter) mOriginalAdapter).areAllItemsEnabled();
        }
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int originalPosition = mMinevelAdPlacer.getOriginalPosition(position);

        // Ad rows are always enabled. For an ad row originalPosition holds a negative placeholder,
        // but the short-circuit means it is never passed to the wrapped adapter.
        return mMinevelAdPlacer.isAd(position)
                || ((mOriginalAdapter instanceof ListAdapter)
                && ((ListAdapter) mOriginalAdapter).isEnabled(originalPosition));
    }

}
