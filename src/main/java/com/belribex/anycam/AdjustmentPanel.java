/*
 * Shows six adjustment sliders (brightness, contrast, saturation, temperature, vignette and
 * sharpen), each with an icon and a value label, plus a reset control, and reports changes through
 * an AdjustmentListener. createView inflates the layout, initListeners binds the views and
 * attaches one shared seek-bar listener, and initView then creates the AdjustmentData that the
 * listener fills. Every progress change refreshes the moved row's label and icon. Only user-made
 * changes reread all six bars into that one AdjustmentData and hand it to the listener. While
 * listener is null, slider moves only update the UI and reset taps do nothing.
 */
package com.belribex.anycam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.entity.AdjustmentData;
import com.belribex.rainbow.R;

public class AdjustmentPanel extends BaseFragment {
    private ImageView brightnessIcon;
    private SeekBar brightnessBar;
    private TextView brightnessValue;
    private ImageView contrastIcon;
    private SeekBar contrastBar;
    private TextView contrastValue;
    /**
     * Receiver of slider and reset events; both callbacks check it for null before use.
     */
    AdjustmentListener listener;
    private ImageView saturationIcon;
    private SeekBar saturationBar;
    private TextView saturationValue;
    private ImageView temperatureIcon;
    private SeekBar temperatureBar;
    private TextView temperatureValue;
    TextView vignetteValue;
    SeekBar vignetteBar;
    private ImageView vignetteIcon;
    private ImageView sharpenIcon;
    private SeekBar sharpenBar;
    private TextView sharpenValue;
    /**
     * One instance, created in initView and reused for every notification, so each
     * onAdjustmentChanged call receives the same object with its fields overwritten.
     */
    AdjustmentData adjustmentData;
    private TextView resetButton;

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the returned view is attached by the caller and not by the
        // inflater.
        View view = layoutInflater.inflate(R.layout.aw, viewGroup, false);
        // The views must be bound before anything reads them; adjustmentData is created in
        // initView and is only read later, when the user moves a bar.
        initListeners(view);
        initView();
        return view;
    }

    @Override
    protected final void initListeners(View view) {
        sharpenBar = (SeekBar) view.findViewById(R.id.gb);
        temperatureBar = (SeekBar) view.findViewById(R.id.gc);
        vignetteBar = (SeekBar) view.findViewById(R.id.gd);
        brightnessBar = (SeekBar) view.findViewById(R.id.g8);
        contrastBar = (SeekBar) view.findViewById(R.id.g9);
        saturationBar = (SeekBar) view.findViewById(R.id.ga);
        sharpenValue = (TextView) view.findViewById(R.id.hw);
        temperatureValue = (TextView) view.findViewById(R.id.hx);
        vignetteValue = (TextView) view.findViewById(R.id.hy);
        brightnessValue = (TextView) view.findViewById(R.id.ht);
        contrastValue = (TextView) view.findViewById(R.id.hu);
        saturationValue = (TextView) view.findViewById(R.id.hv);
        resetButton = (TextView) view.findViewById(R.id.hs);
        sharpenIcon = (ImageView) view.findViewById(R.id.dq);
        temperatureIcon = (ImageView) view.findViewById(R.id.dr);
        vignetteIcon = (ImageView) view.findViewById(R.id.ds);
        brightnessIcon = (ImageView) view.findViewById(R.id.dn);
        contrastIcon = (ImageView) view.findViewById(2131230882);
        saturationIcon = (ImageView) view.findViewById(R.id.dp);
        // All six bars share seekBarListener, which tells them apart by view id.
        sharpenBar.setOnSeekBarChangeListener(seekBarListener);
        temperatureBar.setOnSeekBarChangeListener(seekBarListener);
        vignetteBar.setOnSeekBarChangeListener(seekBarListener);
        brightnessBar.setOnSeekBarChangeListener(seekBarListener);
        contrastBar.setOnSeekBarChangeListener(seekBarListener);
        saturationBar.setOnSeekBarChangeListener(seekBarListener);
        // The tap is only forwarded: the panel does not move its own bars back here.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onResetClicked();
                }
            }
        });
    }

    /**
     * Built by a field initializer, so it already exists when initListeners attaches it to the
     * bars.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Brightness, contrast, saturation and temperature are centred on 100. The label shows
            // progress - 100, so 130 shows "30" and 70 shows "-30". At exactly 100 the label is
            // blank and the neutral icon is used.
            switch (seekBar.getId()) {
                case R.id.g8:
                    if (progress == 100) {
                        brightnessValue.setText("");
                        brightnessIcon.setImageResource(R.drawable.cv);
                        break;
                    } else {
                        brightnessValue.setText(String.valueOf(progress - 100));
                        brightnessIcon.setImageResource(R.drawable.cw);
                        break;
                    }
                case R.id.g9:
                    if (progress == 100) {
                        contrastValue.setText("");
                        contrastIcon.setImageResource(R.drawable.cx);
                        break;
                    } else {
                        contrastValue.setText(String.valueOf(progress - 100));
                        contrastIcon.setImageResource(R.drawable.cy);
                        break;
                    }
                case R.id.ga:
                    if (progress == 100) {
                        saturationValue.setText("");
                        saturationIcon.setImageResource(R.drawable.d1);
                        break;
                    } else {
                        saturationValue.setText(String.valueOf(progress - 100));
                        saturationIcon.setImageResource(R.drawable.d2);
                        break;
                    }
                // Sharpen and vignette start from 0 instead of 100: the label shows the raw
                // progress and is blank at 0.
                case R.id.gb:
                    if (progress == 0) {
                        sharpenValue.setText("");
                        sharpenIcon.setImageResource(R.drawable.d3);
                        break;
                    } else {
                        sharpenValue.setText(String.valueOf(progress));
                        sharpenIcon.setImageResource(R.drawable.d4);
                        break;
                    }
                case R.id.gc:
                    if (progress == 100) {
                        temperatureValue.setText("");
                        temperatureIcon.setImageResource(R.drawable.d5);
                        break;
                    } else {
                        temperatureValue.setText(String.valueOf(progress - 100));
                        temperatureIcon.setImageResource(R.drawable.d6);
                        break;
                    }
                case R.id.gd:
                    if (progress == 0) {
                        vignetteValue.setText("");
                        vignetteIcon.setImageResource(R.drawable.d7);
                        break;
                    } else {
                        vignetteValue.setText(String.valueOf(progress));
                        vignetteIcon.setImageResource(R.drawable.d8);
                        break;
                    }
            }
            // Programmatic setProgress calls (fromUser false) refresh only the label and icon and
            // send no notification.
            if (fromUser && listener != null) {
                // All six bars are read, not only the one that moved, so the data always holds the
                // whole panel state.
                float bFloat = brightnessBar.getProgress();
                float cFloat = contrastBar.getProgress();
                float sFloat = saturationBar.getProgress();
                float tFloat = temperatureBar.getProgress();
                float vFloat = vignetteBar.getProgress();
                float shpFloat = sharpenBar.getProgress();
                // Centred bars become signed offsets (progress 150 gives 50.0, 40 gives -60.0);
                // vignette and sharpen are passed unshifted.
                adjustmentData.setBrightnessIntensity(bFloat - 100);
                adjustmentData.setContrastIntensity(cFloat - 100);
                adjustmentData.setSaturationIntensity(sFloat - 100);
                adjustmentData.setTemperatureIntensity(tFloat - 100);
                adjustmentData.setVignetteIntensity(vFloat);
                adjustmentData.setSharpenIntensity(shpFloat);
                listener.onAdjustmentChanged(adjustmentData);
            }
        }
    };

    @Override
    protected final void initView() {
        adjustmentData = new AdjustmentData();
    }

    /**
     * Implemented by the panel's host: onAdjustmentChanged gets the shared AdjustmentData after
     * each user slide, and onResetClicked is called on reset taps.
     */
    public interface AdjustmentListener {
        void onAdjustmentChanged(AdjustmentData adjustmentData);
        void onResetClicked();
    }
}
