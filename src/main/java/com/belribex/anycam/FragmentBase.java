package com.belribex.anycam;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Root of the app's fragments: the view comes from the two-argument createView hook.
 */
public abstract class FragmentBase extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses build their view in createView; the saved state is not passed on.
        return createView(inflater, container);
    }

    /**
     * Without an override the fragment has no view.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
