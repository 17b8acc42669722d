/*
 * Checks MinevelAdAdapter with Robolectric, in two parts. The first part wraps a three-row
 * ArrayAdapter, inserts a loaded native ad and banner, and checks the rows, view types, items, ids
 * and views the ListView lays out. The second part checks which insertAd calls the adapter refuses
 * and that a refused call leaves the count unchanged.
 */
package com.minevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinevelAdAdapterTest {

    @Test
    public void listShowsNativeAndBannerRowsAmongTheAppRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        MinevelAdAdapter adapter = new MinevelAdAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        listView.setAdapter(adapter);
        // A one-element array so the anonymous observer can increment a count that the test reads
        // afterwards.
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        MinevelNativeAd nativeAd = LoadedAds.nativeAd(activity, new NativeAdEvents());
        MinevelBannerAd bannerAd = LoadedAds.bannerAd(activity);

        // Positions index the wrapped rows: the native ad goes before "b" and the banner before
        // "c", giving the order in the comment below.
        adapter.insertAd(1, nativeAd);
        adapter.insertAd(2, bannerAd);
        // Idling the main looper for 100 ms lets the posted work and the list's layout run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // a, native, b, banner, c
        assertEquals(2, changes[0]);
        assertEquals(5, listView.getChildCount());
        // One type for the wrapped rows plus one each for native and banner, so app rows are type
        // 0, native 1 and banner 2.
        assertEquals(3, adapter.getViewTypeCount());
        assertEquals(Arrays.asList(0, 1, 0, 2, 0), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        assertSame(nativeAd, adapter.getItem(1));
        assertEquals("b", adapter.getItem(2));
        assertSame(bannerAd, adapter.getItem(3));
        // Row 4 is the wrapped row "c", so it keeps ArrayAdapter's id, its position 2; ad rows get
        // negative ids instead.
        assertEquals(2, adapter.getItemId(4));
        assertTrue(adapter.getItemId(1) < 0);
        assertEquals("Stand-in native ad", ((TextView) listView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("b", ((TextView) listView.getChildAt(2)).getText().toString());
        // The banner's web view is not the row itself but sits inside the row view.
        assertSame(listView.getChildAt(3), bannerAd.getView().getParent());
        assertEquals("c", ((TextView) listView.getChildAt(4)).getText().toString());
    }

    @Test
    public void refusesDuplicateOutOfRangeAndUnsupportedAds() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> original = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b"));
        MinevelAdAdapter adapter = new MinevelAdAdapter(original);
        // The listener is null because no callbacks are expected; this first insert is the only
        // one that succeeds.
        adapter.insertAd(0, new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null));

        // A second ad at a position that already holds one is refused, even though it is a
        // different object.
        assertThrows(UnsupportedOperationException.class,
                () -> adapter.insertAd(0, new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null)));
        // Index 2 equals the wrapped count of two, so the valid positions here are 0 and 1.
        assertThrows(IndexOutOfBoundsException.class,
                () -> adapter.insertAd(2, new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null)));
        assertThrows(UnsupportedOperationException.class, () -> adapter.insertAd(1, "not an ad"));
        // Two app rows plus the one accepted ad; each refused insert added nothing.
        assertEquals(3, adapter.getCount());
    }
}
