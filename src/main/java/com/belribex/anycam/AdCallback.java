/*
 * Receives ad lifecycle events; every method has an empty default, so a subclass overrides only
 * the events it needs.
 */
package com.belribex.anycam;

import java.util.List;

public abstract class AdCallback {
    public void onAdLoaded(List<AppItem> list) {
    }

    public void onAdFailed(String error) {
    }

    public void onAdShown() {
    }

    public void onAdTick(long millisUntilFinished) {
    }

    public void onAdDismissed() {
    }
}
