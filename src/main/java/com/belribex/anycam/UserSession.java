package com.belribex.anycam;

import android.content.Context;

/**
 * The user's saved choices that outlive a session.
 */
public final class UserSession {
    private static final String KEY_IMAGE_QUALITY = "imageQuality";

    private UserSession() {
    }

    /**
     * The chosen save quality: 0 = normal, anything else = HD.
     */
    public static int getImageQuality(Context context) {
        // Reads the same prefs file as the other settings. It is 0 (normal) until a quality has
        // been saved.
        return context.getSharedPreferences(AppPrefs2.PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_IMAGE_QUALITY, 0);
    }
}
