/*
 * Plays the host for the app from outside: two cameras are registered, the package manager's
 * launch Intent names the first activity, and 30 steps of 500 ms on the main looper follow any
 * activity the current one starts. After the last step, the current activity's view tree goes to
 * standard output through print, and its decor view is drawn to a PNG. Nothing is asserted; the
 * test fails only if a step throws.
 */
package com.belribex.anycam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part for the app. Starts the launcher activity that the manifest names, lets the app
 * run (main looper, started activities followed) until it settles, prints the settled screen (hidden views marked) and writes
 * target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The device: a back and a front camera.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing takes the camera id, so camera 0 faces back and camera 1 faces front,
            // matching CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the manifest's main launcher activity; without one it
        // returns null and the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // 30 steps of 500 ms give the app up to 15 seconds of main-looper time to settle.
        for (int step = 0; step < 30; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Each step takes only the next started Intent; one with no component is ignored.
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> target =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The previous activity is paused and stopped, not destroyed, before the next one
                // is set up.
                controller.pause().stop();
                controller = Robolectric.buildActivity(target, next).setup();
            }
        }
        Activity activity = controller.get();
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, activity.getResources(), "  ");
        // At least 1 px on each side, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view, Resources resources, String indent) {
        String name = "";
        // Views without an id print an empty name; an id not found in the resources prints as its
        // number.
        if (view.getId() != View.NO_ID) {
            try {
                name = resources.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                name = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only the view's own visibility is checked, so children of a hidden group are not marked
        // themselves.
        String hidden = view.getVisibility() == View.VISIBLE ? "" : " [hidden]";
        System.out.println(indent + name + " " + view.getClass().getSimpleName() + text + hidden);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), resources, indent + "  ");
            }
        }
    }
}
