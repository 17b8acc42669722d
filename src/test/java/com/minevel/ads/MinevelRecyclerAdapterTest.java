/*
 * Checks that MinevelRecyclerAdapter wraps an app's own adapter and mixes ad rows in among its
 * rows. Each insertAd position counts app items, so the native ad at 1 goes before "b" and the
 * banner at 2 goes before "c". The rows read as a, native, b, banner, c, with view type 0 for app
 * rows, 1 for the native row and 2 for the banner row. A native ad row holds the rendered native
 * view, and a banner row holds the banner's own view. After a full rebind each ad row still has
 * exactly one child.
 */
package com.minevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinevelRecyclerAdapterTest {

    /** The app's own adapter: one TextView per item. */
    private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Three fixed items, giving three app rows.
         */
        private final List<String> items = Arrays.asList("a", "b", "c");

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void recyclerShowsAdRowsHoldingTheAdViewsAmongTheAppRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        MinevelRecyclerAdapter adapter = new MinevelRecyclerAdapter(new TextAdapter());
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        MinevelNativeAd nativeAd = LoadedAds.nativeAd(activity, new NativeAdEvents());
        MinevelBannerAd bannerAd = LoadedAds.bannerAd(activity);

        adapter.insertAd(1, nativeAd);
        adapter.insertAd(2, bannerAd);
        // Running the looper for 100 ms lets the inserts and the layout pass take effect before
        // the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // a, native, b, banner, c
        assertEquals(5, recyclerView.getChildCount());
        // 0 for every app row, 1 for the native ad row and 2 for the banner row.
        assertEquals(Arrays.asList(0, 1, 0, 2, 0), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        assertEquals("a", ((TextView) recyclerView.getChildAt(0)).getText().toString());
        // The native row is a ViewGroup whose first child is the rendered ad view, and the ad's
        // title is in that view's text1.
        TextView title = ((ViewGroup) recyclerView.getChildAt(1)).getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Stand-in native ad", title.getText().toString());
        assertEquals("b", ((TextView) recyclerView.getChildAt(2)).getText().toString());
        // The banner's view is placed straight into its row.
        assertSame(recyclerView.getChildAt(3), bannerAd.getView().getParent());
        assertEquals("c", ((TextView) recyclerView.getChildAt(4)).getText().toString());

        // Rebound ad rows hold only their own ad.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ViewGroup) recyclerView.getChildAt(1)).getChildCount());
        assertEquals(1, ((ViewGroup) recyclerView.getChildAt(3)).getChildCount());
    }
}
