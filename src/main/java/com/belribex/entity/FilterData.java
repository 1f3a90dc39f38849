/*
 * Holds one filter: its name, its LUT and blend images with their asset paths, its strength and
 * its sticker layers. The two bitmap fields are transient, so the copy HdService reads out of an
 * Intent arrives with them null. renderJob then reloads each one from its path before calling
 * PixelFilter.apply. copy gives a second object whose rainbow list can change on its own.
 */
package com.belribex.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A loaded filter. The bitmaps do not travel with the object (the HD service gets asset paths in
 * their place).
 */
public class FilterData implements Serializable, Cloneable {
    private String name;
    private transient Bitmap lutImage;
    private String lutImagePath;
    private transient Bitmap blendImage;
    private String blendImagePath;
    /**
     * Starts at full strength; HdService passes this value to PixelFilter.apply as the filter
     * intensity.
     */
    private float intensity = 1.0f;
    private List<RainbowData> rainbow;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getLutImage() {
        return this.lutImage;
    }

    public void setLutImage(Bitmap lutImage) {
        this.lutImage = lutImage;
    }

    public String getLutImagePath() {
        return this.lutImagePath;
    }

    public void setLutImagePath(String lutImagePath) {
        this.lutImagePath = lutImagePath;
    }

    public Bitmap getBlendImage() {
        return this.blendImage;
    }

    public void setBlendImage(Bitmap blendImage) {
        this.blendImage = blendImage;
    }

    public String getBlendImagePath() {
        return this.blendImagePath;
    }

    public void setBlendImagePath(String blendImagePath) {
        this.blendImagePath = blendImagePath;
    }

    public float getIntensity() {
        return this.intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public List<RainbowData> getRainbow() {
        return this.rainbow;
    }

    public void setRainbow(List<RainbowData> rainbow) {
        this.rainbow = rainbow;
    }

    /**
     * clone copies every field by reference, so the bitmaps and RainbowData entries stay shared;
     * only the list is replaced, and a null list stays null. Because the class is Cloneable, clone
     * does not throw here.
     */
    public FilterData copy() throws CloneNotSupportedException {
        FilterData copy = (FilterData) clone();
        if (this.rainbow != null) {
            copy.rainbow = new ArrayList<>(this.rainbow);
        }
        return copy;
    }
}
