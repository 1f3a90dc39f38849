/*
 * An ImageButton that remembers the last visibility set through its public setVisibility.
 * Subclasses can change what is shown without overwriting that remembered value by passing false
 * to setVisibilityInternal.
 */
package com.belribex.anycam;

import android.content.Context;
import android.widget.ImageButton;

/**
 * 该按钮记录使用者设置的可见性。
 */
public class UserVisibilityButton extends ImageButton {
    /**
     * 使用者设置的可见性。
     */
    private int userVisibility;

    /**
     * 使用者设置按钮的可见性。
     *
     * @param visibility 可见性标志
     */
    @Override
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }

    /**
     * @param visibility   可见性标志
     * @param okToSetUserV 是否记录使用者设置的可见性
     */
    protected final void setVisibilityInternal(int visibility, boolean okToSetUserV) {
        super.setVisibility(visibility);
        if (okToSetUserV) {
            userVisibility = visibility;
        }
    }

    /**
     * @return 使用者设置的可见性
     */
    public final int getUserSetVisibility() {
        // Returns 0, which is View.VISIBLE, until a visibility has been recorded.
        return userVisibility;
    }

    protected UserVisibilityButton(Context context) {
        super(context);
    }

}
