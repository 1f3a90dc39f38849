/*
 * Displays a rounded panel with a message line that is hidden when the message is null or empty.
 * That choice is made only once, in onCreate, when the dialog is first shown.
 */
package com.belribex.anycam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belribex.rainbow.R;

public final class MessageDialog extends Dialog {

    private Context context;
    private String message;

    public MessageDialog(Context ctx) {
        super(ctx, R.style.dq);
        context = ctx;
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);
        ShapeBuilder.create().setSolidColor("")
                .setCornerRadius(context, 5f)
                .applyTo(findViewById(R.id.ep));
        TextView messageText = (TextView) findViewById(R.id.b8);

        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }
    }
}
