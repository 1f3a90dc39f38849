/*
 * These Robolectric tests cover app start through SplashActivity. The static SplashAD.serveAd
 * switch decides whether an ad is served, and noAd resets it after every test so that it cannot
 * leak into the next one. The tests check the launch intent, the jump to MainActivity with the
 * splash finishing, the skip countdown, how pausing holds back the jump, session analytics and the
 * process kill when no signature is found.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void noAd() {
        // serveAd is static and outlives a single test, so it is reset here.
        SplashAD.serveAd = false;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertJumpedToMain(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithNoAdOpensCameraScreen() {
        // Analytics.sessions is a static list, so it is cleared to keep only this test's resume
        // and pause records.
        Analytics.sessions.clear();
        Context context = RuntimeEnvironment.getApplication();
        assertSame(context, BelribexApplication.instance);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // idle(0) runs only the tasks that are already due, and that alone is enough for the no-ad
        // jump.
        idle(0);
        assertTrue(controller.get().screenWidth > 0);
        assertJumpedToMain(controller.get());
        controller.pause();
        assertEquals(Arrays.asList("resume=SplashActivity", "pause=SplashActivity"), Analytics.sessions);
    }

    @Test
    public void servedAdCountsDownAndSkipOpensCameraScreen() {
        SplashAD.serveAd = true;
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idle(0);
        TextView skip = splash.findViewById(R.id.skip_view);
        // With an ad served, the ad layout is fully opaque and the splash holder is hidden.
        assertEquals(1f, splash.findViewById(R.id.ad_layout).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_holder).getVisibility());
        assertEquals("跳过 5", skip.getText().toString());
        // The label drops by one per second: 5 at first, 4 after 1000 ms and 1 after 4000 ms.
        // Nothing is started until skip is clicked.
        idle(1000);
        assertEquals("跳过 4", skip.getText().toString());
        idle(3000);
        assertEquals("跳过 1", skip.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        skip.performClick();
        assertJumpedToMain(splash);
    }

    @Test
    public void adEndingWhilePausedJumpsOnlyOnResume() {
        SplashAD.serveAd = true;
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is paused before 6000 ms have run, past the five-second countdown. The jump
        // to MainActivity waits until resume.
        controller.pause();
        idle(6000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        controller.resume();
        assertJumpedToMain(controller.get());
    }

    @Test
    public void guardAsksForKillWhenUnsigned() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        // The app is not debuggable and getSignature finds no signature text, so starting the
        // splash kills the current process.
        assertEquals(0, context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        assertEquals("", SignatureUtil.getSignature(context, pkg));
        Robolectric.setupActivity(SplashActivity.class);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
