/*
 * Shows a title with either one confirm button or a cancel and confirm pair, chosen by whether the
 * cancel text is empty. onCreate builds the view from the values given to the constructor, styles
 * the container and buttons with ShapeBuilder, and sends the button clicks to onClick. onClick
 * closes the dialog first and then calls the matching public listener if one is set, so listeners
 * can be assigned at any time before the click.
 */
package com.belribex.anycam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.rainbow.R;

/**
 * @describe 确认取消的dialog
 */
public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title;
    private String cancelText;
    private String confirmText;
    /**
     * Public and nullable; while either listener is null, its button only closes the dialog.
     */
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;

    /**
     * Fills both button labels from string resources, so the cancel-or-single-button choice
     * depends on those resources.
     */
    public ConfirmDialog(Context ctx, String title) {
        this(ctx, title, ctx.getString(R.string.ab), ctx.getString(R.string.ai));
    }

    public ConfirmDialog(Context ctx, String title, String cancelText, String confirmText) {
        super(ctx, R.style.dq);
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        context = ctx;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.ek);
        ShapeBuilder.create().setSolidColor("")
                .setCornerRadius(context, dpToPx(getContext(), 5f))
                .applyTo(contentContainer);
        TextView titleText = (TextView) findViewById(R.id.i6);
        titleText.setText(title);
        // The 50dp button corner radius in pixels; for example, at density 2.0 it is
        // (int)(50*2+0.5) = 100.
        int r = dpToPx(getContext(), 50f);
        // A null or empty cancel label hides view hz and shows the separate confirm button ic in
        // its place.
        if (TextUtils.isEmpty(cancelText)) {
            findViewById(R.id.hz).setVisibility(View.GONE);

            TextView confirmButton = (TextView) findViewById(R.id.ic);
            confirmButton.setVisibility(View.VISIBLE);
            ShapeBuilder.create().setGradient(GradientDrawable.Orientation.TL_BR, "", "")
                    .setCornerRadius(context, r)
                    .applyTo(confirmButton);
            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(this);

        } else {
            TextView cancelButton = (TextView) findViewById(R.id.i0);
            ShapeBuilder.create().setSolidColor("")
                    .setCornerRadius(context, r)
                    .setStroke(context, 1.5f, "")
                    .applyTo(cancelButton);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(this);

            TextView confirmButton = (TextView) findViewById(R.id.ib);
            ShapeBuilder.create().setGradient(GradientDrawable.Orientation.TL_BR, "", "")
                    .setCornerRadius(context, r)
                    .applyTo(confirmButton);
            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(this);
        }
    }


    @Override
    public final void onClick(View view) {
        // ib and ic are the confirm buttons of the two layouts, so both lead to confirmListener.
        switch (view.getId()) {
            case R.id.i0: // 点击取消
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                break;
            case R.id.ib:
            case R.id.ic: // 点击确定
                // Because the dialog closes before the callback, a listener that opens another
                // dialog does so after this one is gone.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * dp 转 px
     */
    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
