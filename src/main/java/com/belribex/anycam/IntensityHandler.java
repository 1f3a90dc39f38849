/*
 * Shows a value label above a slider's thumb during a drag. startTracking builds the label and its
 * PopupWindow and shows it at the current progress; handleProgress updates the text and moves the
 * popup for each new value; stopTracking dismisses it. All three share the popup and label fields,
 * so startTracking must run before the other two.
 */
package com.belribex.anycam;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the slider's value in a small label above its thumb while the slider is dragged.
 */
public class IntensityHandler {
    private PopupWindow popup;
    private TextView valueText;

    public void startTracking(SeekBar seekBar) {
        this.valueText = new TextView(seekBar.getContext());
        this.valueText.setTextColor(Color.WHITE);
        this.valueText.setBackgroundColor(0x99000000);
        int padding = DisplayUtil.dpToPx(seekBar.getContext(), 4f);
        this.valueText.setPadding(padding * 2, padding, padding * 2, padding);
        this.popup = new PopupWindow(this.valueText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handleProgress(seekBar, seekBar.getProgress());
    }

    public void handleProgress(SeekBar seekBar, int progress) {
        this.valueText.setText(String.valueOf(progress));
        this.valueText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Thumb centre in the seek bar's own coordinates: the thumb drawable's bounds, shifted by
        // the left padding less the thumb offset.
        int thumbX = seekBar.getPaddingLeft() - seekBar.getThumbOffset() + seekBar.getThumb().getBounds().centerX();
        int x = thumbX - this.valueText.getMeasuredWidth() / 2;
        // showAsDropDown places the popup below the anchor, so an offset of minus the bar height
        // and the label height lifts it to sit just above the bar.
        int y = -seekBar.getHeight() - this.valueText.getMeasuredHeight();
        if (this.popup.isShowing()) {
            this.popup.update(seekBar, x, y, -1, -1);
        } else {
            this.popup.showAsDropDown(seekBar, x, y);
        }
    }

    public void stopTracking() {
        this.popup.dismiss();
    }
}
