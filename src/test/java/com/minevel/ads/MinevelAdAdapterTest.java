package com.minevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MinevelAdAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mapsRowsTypesAndIdsAroundInsertedAds() {
        ArrayAdapter<String> original = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c"));
        MinevelAdAdapter adapter = new MinevelAdAdapter(original);
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        MinevelNativeAd nativeAd = new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null);
        MinevelBannerAd bannerAd = new MinevelBannerAd(context, new MinevelAdUnitIdentifier("2"), null);

        adapter.insertAd(1, nativeAd);
        adapter.insertAd(2, bannerAd);

        // a, native, b, banner, c
        assertEquals(5, adapter.getCount());
        assertEquals(2, changes[0]);
        assertEquals(3, adapter.getViewTypeCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(2, adapter.getItemViewType(3));
        assertEquals(0, adapter.getItemViewType(4));
        assertSame(nativeAd, adapter.getItem(1));
        assertSame(bannerAd, adapter.getItem(3));
        assertEquals("b", adapter.getItem(2));
        assertEquals("c", adapter.getItem(4));
        assertEquals(2, adapter.getItemId(4));
        assertTrue(adapter.getItemId(1) < 0);
        assertTrue(adapter.isEnabled(1));

        ViewGroup parent = new FrameLayout(context);
        View bannerRow = adapter.getView(3, null, parent);
        assertSame(bannerRow, bannerAd.getView().getParent());
        assertEquals("c", ((android.widget.TextView) adapter.getView(4, null, parent)).getText().toString());
    }

    @Test
    public void refusesDuplicateOutOfRangeAndUnsupportedAds() {
        ArrayAdapter<String> original = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b"));
        MinevelAdAdapter adapter = new MinevelAdAdapter(original);
        adapter.insertAd(0, new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null));

        assertThrows(UnsupportedOperationException.class,
                () -> adapter.insertAd(0, new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null)));
        assertThrows(IndexOutOfBoundsException.class,
                () -> adapter.insertAd(2, new MinevelNativeAd(context, new MinevelAdUnitIdentifier("1"), null)));
        assertThrows(UnsupportedOperationException.class, () -> adapter.insertAd(1, "not an ad"));
        assertEquals(3, adapter.getCount());
    }
}
