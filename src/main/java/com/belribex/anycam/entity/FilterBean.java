/*
 * Holds one filter-strip entry. Every field except intensity is read-only here. intensity starts
 * at full strength (1.0) until setIntensity changes it, and as a Serializable field it travels
 * with the bean.
 */
package com.belribex.anycam.entity;

import java.io.Serializable;

/**
 * One entry of the filter strip, as read from assets/filters.json. Id -1 is "no filter".
 */
public class FilterBean implements Serializable {
    private int id;
    private String name;
    private boolean free;
    private String bgColor;
    private float intensity = 1.0f;
    private String lutImage;
    private String blendImage;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isFree() {
        return this.free;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public float getIntensity() {
        return this.intensity;
    }

    /**
     * This is the only setter, so a stored or passed-on bean carries whatever strength was last
     * chosen, not the value read from the list.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getLutImage() {
        return this.lutImage;
    }

    public String getBlendImage() {
        return this.blendImage;
    }
}
