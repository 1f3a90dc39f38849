/*
 * Provides a base Activity that records the screen size in onCreate and ends its own process when
 * the app is debuggable or when its signature digest is not an accepted value. It also forwards
 * pause and resume to Analytics. Touch dispatch and destroy swallow certain runtime exceptions
 * instead of crashing. One progress dialog is created lazily and reused, and BaseFragment reaches
 * it through its host activity.
 */
package com.belribex.anycam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

public abstract class BaseActivity extends android.app.Activity {
    private Dialog progressDialog;
    private int screenHeight;
    protected int screenWidth;

    public abstract void initData();

    public abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The default display's width and height are tried first; if that throws, the resource
        // display metrics supply both values instead.
        try {
            this.screenWidth = wm.getDefaultDisplay().getWidth();
            this.screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        }
        // Kill the process when the app is debuggable or its signature digest is not an expected one
        if ((getApplicationInfo().flags & 2) != 0) {
            Process.killProcess(Process.myPid());
        }
        // Which digests are accepted depends on the package name: one specific package must match
        // a single value, and any other package must match one of two values. A mismatch kills the
        // process inside onCreate.
        String pkg = getPackageName();
        String appSignature;
        if (pkg.equals("com.belribex.commons")) {
            appSignature = SignatureUtil.getSignature(this, pkg);
            if (!appSignature.equals("beeccab92296a7a549cd452de92e177e")) {
                Process.killProcess(Process.myPid());
            }
        } else {
            appSignature = SignatureUtil.getSignature(this, pkg);
            if (!"bb41ff9ba9a6b5b139a2c75ea613555e".equals(appSignature) && !"5fef7f7f7502b78fa07165a55ce3192d".equals(appSignature)) {
                Process.killProcess(Process.myPid());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Null-pointer and index-out-of-bounds exceptions during dispatch are logged and reported
        // as consumed (true), so the touch is dropped rather than crashing; any other exception
        // still propagates.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            Log.e("dispatchTouchEvent", "BaseActivity ate NullPointerException.", e);
            return true;
        } catch (IndexOutOfBoundsException e) {
            Log.e("dispatchTouchEvent", "BaseActivity ate IndexOutOfBoundsException.", e);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // A RuntimeException whose message mentions AdapterDataSetObserver is swallowed; any other
        // one, including one with a null message, is rethrown.
        try {
            super.onDestroy();
        } catch (RuntimeException e) {
            String message = e.getLocalizedMessage();
            if (message == null || !message.contains("AdapterDataSetObserver")) {
                throw e;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    protected final void showProgressDialog() {
        // The dialog is built on first use and kept in the field, so later calls re-show the same
        // instance; it is made cancelable again on every show.
        if (this.progressDialog == null) {
            this.progressDialog = new MessageDialog(this);
        }
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    public final void dismissProgressDialog() {
        // Does nothing if the dialog was never created.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
