/*
 * Shows which screen opened the pro page and whether the app id/key pair is already unlocked. The
 * buy button runs the purchase through LoginHelper. start() passes the origin as the "from" extra,
 * initData reads it, and initView then formats it into the header, so onCreate must call them in
 * that order. A successful purchase shows a toast and closes the screen. A failed one shows a
 * toast and stays open. The close button just finishes.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.anycam.BaseActivity;
import com.belribex.anycam.LoginHelper;
import com.belribex.rainbow.R;

/**
 * The pro screen: names where it was opened from and hands the purchase to the billing SDK.
 */
public class PaymentActivity extends BaseActivity {
    private static final String APP_ID = "10026";
    private static final String APP_KEY = "S1VxxNjTCO3szEv8OgD8coWajnIkygxI";
    private String from;

    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // initData must run first, because initView formats this.from into the header text.
        initData();
        initView();
    }

    @Override
    public void initData() {
        // This is null when the activity was started without the extra instead of through start().
        this.from = getIntent().getStringExtra("from");
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.payment_from)).setText(getString(R.string.payment_from, this.from));
        // The unlock state is read once when the views are built and is not refreshed while the
        // screen stays open.
        boolean unlocked = LoginHelper.isUnlocked(this, APP_ID, APP_KEY);
        ((TextView) findViewById(R.id.payment_state)).setText(unlocked ? R.string.payment_unlocked : R.string.payment_locked);
        findViewById(R.id.payment_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchase returns its boolean before the toast, and that result alone picks
                // success or failure.
                if (LoginHelper.purchase(PaymentActivity.this, APP_ID, APP_KEY)) {
                    Toast.makeText(PaymentActivity.this, R.string.payment_done, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PaymentActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.payment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
