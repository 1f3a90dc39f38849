/*
 * Carries the editor's seven adjustment values as plain floats to HdService, which reads the
 * object back from its start Intent and hands it to PixelFilter.apply together with the filter.
 * Each value has one getter and one setter, all named with an Intensity suffix. The setters store
 * what they get without clamping, so the ranges in the class comment hold only if callers keep
 * them.
 */
package com.belribex.entity;

import java.io.Serializable;

/**
 * The editor's adjustments: brightness, contrast, saturation and temperature run from -100 to 100,
 * vignette, sharpen and beauty from 0 to 100; 0 leaves the image as it is.
 */
public class AdjustmentData implements Serializable {
    /**
     * Every field starts at Java's default of 0, so a new object asks for no change to the image.
     */
    private float brightness;
    private float contrast;
    private float saturation;
    private float temperature;
    private float vignette;
    private float sharpen;
    private float beatify;

    public float getBrightnessIntensity() {
        return this.brightness;
    }

    public void setBrightnessIntensity(float brightness) {
        this.brightness = brightness;
    }

    public float getContrastIntensity() {
        return this.contrast;
    }

    public void setContrastIntensity(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturationIntensity() {
        return this.saturation;
    }

    public void setSaturationIntensity(float saturation) {
        this.saturation = saturation;
    }

    public float getTemperatureIntensity() {
        return this.temperature;
    }

    public void setTemperatureIntensity(float temperature) {
        this.temperature = temperature;
    }

    public float getVignetteIntensity() {
        return this.vignette;
    }

    public void setVignetteIntensity(float vignette) {
        this.vignette = vignette;
    }

    public float getSharpenIntensity() {
        return this.sharpen;
    }

    public void setSharpenIntensity(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getBeatifyIntensity() {
        return this.beatify;
    }

    public void setBeatifyIntensity(float beatify) {
        this.beatify = beatify;
    }
}
