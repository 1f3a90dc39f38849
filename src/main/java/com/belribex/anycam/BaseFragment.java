/*
 * Provides a base fragment that caches the screen width and height in onCreate and passes
 * progress-dialog calls on to its host activity.
 */
package com.belribex.anycam;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseFragment extends FragmentBase {
    protected int screenHeight;
    public int screenWidth;

    protected abstract void initListeners(View view);

    protected abstract void initView();

    /**
     * Declared final so subclasses cannot skip the screen-size capture; if the default display
     * throws, the resource display metrics are used instead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        try {
            this.screenWidth = wm.getDefaultDisplay().getWidth();
            this.screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        }
    }

    protected final void showProgressDialog() {
        // Skipped while the fragment is detached; otherwise the host is cast to BaseActivity, so
        // every host activity must extend it.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    protected final void dismissProgressDialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }
}
