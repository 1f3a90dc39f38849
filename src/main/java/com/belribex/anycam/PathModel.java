package com.belribex.anycam;

/**
 * Glide model for an image file given by its path.
 */
public class PathModel {
    /**
     * The loader uses this both as the file path and as the Glide id.
     */
    private final String path;

    public PathModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
