package com.belribex.anycam;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds views inside a holder view once and keeps them in the holder view's tag.
 */
public final class ViewHolderUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View holderView, int id) {
        // The holder's tag must be unused or set by this method. Any other tag object fails this
        // cast.
        SparseArray<View> views = (SparseArray<View>) holderView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            holderView.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            // An id that is not found is cached as null, so it is looked up again on every call.
            view = holderView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
