/*
 * Converts density-independent pixels to physical pixels using the density from the context's
 * display metrics.
 */
package com.minevel.ads.common;

import android.content.Context;

public class Dimension {

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dipsToFloatPixels(final float dips, final Context context) {
        return dips * getDensity(context);
    }

    public static int dipsToIntPixels(final float dips, final Context context) {
        // Adding 0.5 before truncation rounds positive values to the nearest integer: 10 dips at
        // density 2.625 gives 26.25, then 26.75, then 26.
        return (int) (dipsToFloatPixels(dips, context) + 0.5f);
    }

}
