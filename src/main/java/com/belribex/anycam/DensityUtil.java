package com.belribex.anycam;

import android.content.res.Resources;

public final class DensityUtil {
    public static int dpToPx(final int dp) {
        // Scales by horizontal dpi over 160, not by the density bucket; at xdpi 320, 10 dp gives
        // 20 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().xdpi / 160.0f));
    }
}
