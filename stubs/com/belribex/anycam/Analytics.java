// Stand-in for Umeng analytics' page sessions (MobclickAgent.onResume/onPause): each report is kept
// in memory and logged.
package com.belribex.anycam;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Analytics {

    /**
     * "resume=" or "pause=" followed by the screen's class name, oldest first.
     */
    public static final List<String> sessions = Collections.synchronizedList(new ArrayList<>());

    public static void onResume(Context context) {
        record("resume=" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause=" + context.getClass().getSimpleName());
    }

    /**
     * Only kept here; Umeng's MobclickAgent uploads sessions.
     */
    private static void record(String session) {
        sessions.add(session);
        Log.i("Analytics", session);
    }
}
