// Stand-in for Umeng analytics' custom events (MobclickAgent.onEvent): each event is kept in memory
// and logged.
package com.belribex.anycam;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SafeInvoker {

    /**
     * eventId + "=" + label, oldest first.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void invokeSafely(Context context, String eventId, String label) {
        // Only recorded; MobclickAgent.onEvent uploads events.
        String event = eventId + "=" + label;
        events.add(event);
        Log.i("SafeInvoker", event);
    }
}
