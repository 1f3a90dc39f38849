/*
 * Describes the HD output: the longest side an image may be decoded at, the canvas size and
 * margins, the JPEG path and the images placed on it. The Rect setter copies the four values into
 * an int array in left, top, right, bottom order. HdService reads only maxDimension, outputPath
 * and the first entry of subHdList.
 */
package com.belribex.entity;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.List;

/**
 * The HD save job's output canvas, handed to HdService as data. Rects are kept as plain numbers,
 * since android.graphics.Rect is not Serializable.
 */
public class HdCanvas implements Serializable {
    private int[] margins;
    private int maxDimension;
    private int width;
    private int height;
    private String outputPath;
    private List<SubHdCanvas> subHdList;

    /**
     * Needs a non-null Rect; later changes to that Rect do not reach this copy.
     */
    public void setMargins(Rect margins) {
        this.margins = new int[]{margins.left, margins.top, margins.right, margins.bottom};
    }

    public int getMaxDimension() {
        return this.maxDimension;
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public List<SubHdCanvas> getSubHdList() {
        return this.subHdList;
    }

    public void setSubHdList(List<SubHdCanvas> subHdList) {
        this.subHdList = subHdList;
    }
}
