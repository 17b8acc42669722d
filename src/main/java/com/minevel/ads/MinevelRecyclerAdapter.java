/*
 * Shows another RecyclerView adapter's items with ad rows mixed in, passing every position lookup
 * to a MinevelAdPlacer that is created once from the wrapped adapter's item count. Ad rows get an
 * empty full-width RelativeLayout holder, which is filled with the ad's own view each time it is
 * bound. All other rows are created and bound by the wrapped adapter, using the position
 * translated back to its own indexing. insertAd adds one row and notifies RecyclerView so the
 * positions that follow shift consistently.
 */
package com.minevel.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an existing adapter and interleaves ad rows with its items. MinevelAdPlacer maps positions
 * in this adapter to view types, ads and original positions.
 */
public class MinevelRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter mOriginalAdapter;
    private MinevelAdPlacer mMinevelAdPlacer;

    public MinevelRecyclerAdapter(RecyclerView.Adapter originalAdapter) {
        mOriginalAdapter = originalAdapter;
        // The placer learns the wrapped adapter's count only here, so it is the only size this
        // adapter reports from then on.
        mMinevelAdPlacer = new MinevelAdPlacer(mOriginalAdapter.getItemCount());
    }

    public void destroy() {
        if (mMinevelAdPlacer != null) {
            mMinevelAdPlacer.destroy();
        }
    }

    public void insertAd(int originalPosition, Object ad) {
        // The placer returns the adapter position the new row landed at, which is then announced
        // as a single-item insertion.
        int insertedPosition = mMinevelAdPlacer.insertAdAtOriginalPosition(originalPosition, ad);
        notifyItemRangeInserted(insertedPosition, 1);
    }

    @Override
    public int getItemViewType(int position) {
        return mMinevelAdPlacer.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad holders are plain containers because the ad's view is attached at bind time, which
        // lets a recycled holder show a different ad.
        if (mMinevelAdPlacer.isAdViewType(viewType)) {
            RelativeLayout view = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(layoutParams);
            return new MinevelAdViewHolder(view);
        }

        // if not ad view type, return actual view
        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = mMinevelAdPlacer.getItemViewType(position);
        View adView;
        if (itemViewType == MinevelAdPlacer.VIEW_TYPE_AD_NATIVE) {
            MinevelNativeAd minevelNativeAd = (MinevelNativeAd) mMinevelAdPlacer.getAd(position);
            adView = minevelNativeAd.getAdView();
            ((MinevelAdViewHolder)holder).setAdView(adView);
        } else if (itemViewType == MinevelAdPlacer.VIEW_TYPE_AD_BANNER) {
            MinevelBannerAd minevelBannerAd = (MinevelBannerAd) mMinevelAdPlacer.getAd(position);
            MinevelBannerWebView minevelBannerWebView = minevelBannerAd.getView();
            // A view can have only one parent, so addView would throw if the banner were still
            // inside a holder it was bound to earlier.
            if (minevelBannerWebView.getParent() != null) {
                ((ViewGroup)minevelBannerWebView.getParent()).removeView(minevelBannerWebView);
            }
            minevelBannerWebView.setCenterInParent();
            ((MinevelAdViewHolder)holder).setAdView(minevelBannerWebView);
        } else {
            // The wrapped adapter only knows its own indices, so ad rows above this position must
            // be subtracted before delegating.
            int originalPosition = mMinevelAdPlacer.getOriginalPosition(position);
            mOriginalAdapter.onBindViewHolder(holder, originalPosition);
        }
    }

    @Override
    public int getItemCount() {
        return this.mMinevelAdPlacer.getItemCount();
    }

    public class MinevelAdViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mItemView;

        MinevelAdViewHolder(RelativeLayout itemView) {
            super(itemView);

            mItemView = itemView;
        }

        public void setAdView(View adView) {
            if (mItemView != null) {
                // Clearing first keeps a recycled holder from showing its previous ad next to the
                // new one.
                mItemView.removeAllViews();
                mItemView.addView(adView);
            }
        }

    }
}
