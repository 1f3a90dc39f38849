// Stand-in for the Tencent GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD); the SDK is not
// served by any registry. It has no ads of its own: only a test can have it serve one.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /**
     * Test hook: while true, every SplashAD built serves one ad; otherwise it answers no ad.
     */
    public static boolean serveAd;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;
    private final View skipContainer;
    private long millisUntilFinished;
    private long nextTickAt;

    /**
     * Starts fetching at once, like the SDK; the answer comes later on the main thread. A served
     * ad is presented, ticks down the fetch delay once a second and then dismisses, or at once
     * when the skip view is tapped.
     */
    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        this.skipContainer = skipContainer;
        // Here the fetch delay sets how long the ad shows; in the GDT SDK it only caps the wait
        // for the fetch.
        this.millisUntilFinished = fetchDelay;
        if (serveAd) {
            this.handler.post(() -> {
                this.nextTickAt = SystemClock.uptimeMillis();
                this.listener.onADPresent();
                if (skipContainer != null) {
                    skipContainer.setOnClickListener(v -> dismiss());
                }
                tick();
            });
        } else {
            this.handler.post(() -> this.listener.onNoAD(new AdError(5004, "没有广告")));
        }
    }

    private void tick() {
        if (this.millisUntilFinished <= 0) {
            dismiss();
            return;
        }
        this.listener.onADTick(this.millisUntilFinished);
        this.millisUntilFinished -= 1000;
        // Ticks keep to whole seconds from the presentation, however long each callback takes.
        this.nextTickAt += 1000;
        this.handler.postAtTime(this::tick, this.nextTickAt);
    }

    private void dismiss() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.skipContainer != null) {
            this.skipContainer.setOnClickListener(null);
        }
        this.listener.onADDismissed();
    }
}
