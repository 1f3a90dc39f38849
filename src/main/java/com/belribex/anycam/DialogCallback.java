/*
 * Receives the confirm action from the ad dialog's affirm button.
 */
package com.belribex.anycam;

public interface DialogCallback {

    void onConfirm();
}
