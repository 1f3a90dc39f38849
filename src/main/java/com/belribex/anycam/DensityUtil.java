package com.belribex.anycam;

import android.content.res.Resources;

public final class DensityUtil {
    public static int dpToPx(final int dp) {
        // Scales by the density, as the framework does; at density 2, 10 dp gives 20 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
