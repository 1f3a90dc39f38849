/*
 * Keeps a view shifted by a top and left offset relative to a baseline position held in initialTop
 * and initialLeft.
 */
package com.belribex.anycam;

import android.support.v4.view.ViewCompat;
import android.view.View;

final class ViewOffsetHelper {

    int initialTop;
    int initialLeft;
    int topOffset;
    int leftOffset;
    final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }


    // Moves the view so it sits at the wanted offsets from its recorded layout position.
    final void updateOffsets() {
        // The current shift is getTop() - initialTop, so only the difference is applied: with
        // initialTop 100, top 110 and topOffset 25, the view moves 15 down to 125.
        ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - initialTop));
        ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - initialLeft));
    }

    /**
     * Moves the view and returns true only when the offset changes; the same value again does
     * nothing and returns false.
     */
    public final boolean setTopOffset(int offset) {
        if (topOffset != offset) {
            topOffset = offset;
            updateOffsets();
            return true;
        } else {
            return false;
        }
    }
}
