/*
 * Wraps one native ad data reference from the ad SDK, forwarding the image, icon, title and
 * progress getters and passing click and exposure reports through with the given view. Every
 * method dereferences nativeAdData, so a null reference makes each call throw
 * NullPointerException.
 */
package com.belribex.anycam;

import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

public final class AppItem {

    public NativeADDataRef nativeAdData;

    public AppItem(NativeADDataRef data) {
        nativeAdData = data;
    }

    public String getImageUrl() {
        return nativeAdData.getImgUrl();
    }

    public String getIconUrl() {
        return nativeAdData.getIconUrl();
    }

    public String getTitle() {
        return nativeAdData.getTitle();
    }

    public void handleClick(View view) {
        nativeAdData.onClicked(view);
    }

    public void reportExposure(View view) {
        nativeAdData.onExposured(view);
    }

    public int getProgress() {
        return nativeAdData.getProgress();
    }
}
