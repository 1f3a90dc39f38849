/*
 * Gets drawables and the theme's accent colour through the given context.
 */
package com.belribex.anycam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class ThemeUtil {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /**
     * The accent colour of the context's theme.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true follows a reference, so data holds the resolved colour; if the theme has no
        // colorAccent, data keeps the new TypedValue's 0.
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }
}
