/*
 * Builds a NativeAdLoader for the given activity and app id.
 */
package com.belribex.anycam;

import android.app.Activity;

public final class AdLoaderFactory {

    public static NativeAdLoader createNativeAdLoader(Activity activity, String appId) {
        return new NativeAdLoader(activity, appId);
    }
}
