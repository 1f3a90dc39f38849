package com.belribex.commons.entity;

/**
 * One photo file of the album.
 */
public class Photo {
    private final String path;

    /**
     * The path is stored as given and cannot change later; null is not rejected.
     */
    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
