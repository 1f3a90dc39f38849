package com.belribex.entity;

/**
 * What FilterDataLoader needs to load a filter: its name, its stored intensity and the names of its
 * LUT and blend images (each read from filters/&lt;base name&gt;.wf).
 */
public class FilterInfo {
    private String name;
    /**
     * Stays 1.0, full strength, unless it is set.
     */
    private float intensity = 1.0f;
    /**
     * These hold image names only; FilterDataLoader turns them into bitmaps.
     */
    private String lutImage;
    private String blendImage;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getIntensity() {
        return this.intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getLutImage() {
        return this.lutImage;
    }

    public void setLutImage(String lutImage) {
        this.lutImage = lutImage;
    }

    public String getBlendImage() {
        return this.blendImage;
    }

    public void setBlendImage(String blendImage) {
        this.blendImage = blendImage;
    }
}
