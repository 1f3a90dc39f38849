/*
 * Called by the splash fragment once the splash ad is presented.
 */
package com.belribex.anycam;

public interface SplashDismissListener {
    void onDismiss();
}
