package com.belribex.anycam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.entity.FilterData;
import com.belribex.entity.FilterInfo;

import java.io.IOException;

/**
 * Loads a filter's images from the assets. Each image is the plain data chunk (type 1, id 0) of
 * &lt;assetDir&gt;/&lt;base name of the image&gt;.wf.
 */
public final class FilterDataLoader {
    private static final String TAG = "FilterDataLoader";

    /**
     * Returns null when an image of the filter cannot be read.
     */
    public static FilterData load(Context context, String assetDir, FilterInfo info) {
        FilterData data = new FilterData();
        data.setName(info.getName());
        data.setIntensity(info.getIntensity());
        // Only named images are loaded; an empty name skips that image.
        if (!TextUtils.isEmpty(info.getLutImage())) {
            // e.g. lut image "lut/warm.png" with assetDir "filters" reads "filters/warm.wf".
            data.setLutImage(loadImage(context, assetDir + "/" + FileUtils.getBaseName(info.getLutImage()) + ".wf"));
            if (data.getLutImage() == null) {
                // One unreadable image makes the whole filter null, never a partial one.
                return null;
            }
        }
        if (!TextUtils.isEmpty(info.getBlendImage())) {
            data.setBlendImage(loadImage(context, assetDir + "/" + FileUtils.getBaseName(info.getBlendImage()) + ".wf"));
            if (data.getBlendImage() == null) {
                return null;
            }
        }
        return data;
    }

    /**
     * The image held in the asset .wf file at assetPath (e.g. "filters/warm.wf"), or null when it
     * cannot be read.
     */
    public static Bitmap loadImage(Context context, String assetPath) {
        try {
            WfFileReader.Chunk chunk = WfFileReader.readChunkFromStream(context.getAssets().open(assetPath), 0, 0);
            if (chunk != null && chunk.data != null) {
                // decodeByteArray gives null for bytes it cannot decode; that null is returned
                // like a missing image.
                return BitmapFactory.decodeByteArray(chunk.data, 0, chunk.data.length);
            }
            Log.e(TAG, "no image chunk in " + assetPath);
        } catch (IOException e) {
            Log.e(TAG, assetPath + " not read", e);
        }
        return null;
    }
}
