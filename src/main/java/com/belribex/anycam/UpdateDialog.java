/*
 * Shows an app-update prompt built from the update configuration cached in AppPrefs2. onCreate
 * styles the views, reloads preferences and parses the configuration. It fills the title and
 * content only when the parsed forceUpdate value is non-empty, and then bindButtonListeners wires
 * the buttons for modes "0", "1" and "2". In mode "1" the cancel button is relabelled and ends the
 * process, and the OK button leaves the dialog open.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.anycam.entity.UpdateAppResult;
import com.belribex.rainbow.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @describe 更新的dialog
 */
public final class UpdateDialog extends Dialog {

    private Context context;
    TextView titleView;
    Button okButton;
    Button cancelButton;
    /**
     * If set before the dialog is first shown, this replaces the server description in the content
     * text instead of being added to it.
     */
    public String extraContent = null;

    public UpdateDialog(Context context) {
        super(context, R.style.dq);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp);
        LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.el);
        okButton = (Button) findViewById(R.id.umeng_update_id_ok);
        cancelButton = (Button) findViewById(R.id.umeng_update_id_cancel);
        ShapeBuilder.create().setSolidColor("")
                .setCornerRadius(context, 14f)
                .applyTo(dialogLayout);

        ShapeBuilder.create().setCornerRadius(context, 50f)
                .setGradient(GradientDrawable.Orientation.LEFT_RIGHT, "", "")
                .applyTo(okButton);

        ShapeBuilder.create().setSolidColor("")
                .setCornerRadius(context, 50f)
                .setStroke(context, 1f, "")
                .applyTo(cancelButton);

        titleView = (TextView) findViewById(R.id.id);
        TextView contentView = (TextView) findViewById(R.id.umeng_update_content);


        // Reloads preferences so that updateConfig holds the latest saved value, not one cached
        // earlier.
        AppPrefs2.loadPrefs(context);
        String updateConfig = AppPrefs2.updateConfig;
        // A configuration without the substring "code" is never parsed, which leaves the layout's
        // default texts and no button listeners.
        if (updateConfig != null && !"".equals(updateConfig) && updateConfig.contains("code")) {
            final UpdateAppResult updateAppResult = ApiResultParser.parseUpdateResult(updateConfig);

            final String forceUpdate = updateAppResult.getData().getForceUpdate();
            if (forceUpdate != null && !"".equals(forceUpdate)) {

                String contentText = context.getResources().getString(R.string.cs)+ updateAppResult.getData().getVersion()+"\n";
                titleView.setText(context.getResources().getString(R.string.cu)+"("+updateAppResult.getData().getVersion()+")");
                String downloadText = context.getString(R.string.co);
                String apkPath = StoragePaths.getApkPath();
                if (!new File(apkPath).exists()) {
                    // The size is parsed as an integer byte count and shown in megabytes with two
                    // decimals; for example, 5242880 becomes 5.00. A size that is not numeric
                    // makes Integer.valueOf throw NumberFormatException.
                    double size = Integer.valueOf(updateAppResult.getData().getSize()) / 1024.0 / 1024.0;
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String fileSize = decimalFormat.format(size);
                    downloadText = context.getResources().getString(R.string.cp) + fileSize;
                } else if (new File(apkPath).exists() && !FileUtils.getFileMd5(apkPath).equals(updateAppResult.getData().getMd5())) {
                    double size = Integer.valueOf(updateAppResult.getData().getSize()) / 1024.0 / 1024.0;
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String fileSize = decimalFormat.format(size);
                    downloadText = context.getResources().getString(R.string.cp) + fileSize;
                }
                String descriptionText = "\n" + updateAppResult.getData().getDescription();
                contentText = contentText + downloadText + "\n" + (extraContent != null ? "\n" + extraContent : descriptionText);
                contentView.setText(contentText);


                // Any other non-empty mode leaves both buttons without listeners.
                if ("0".equals(forceUpdate)) {
                    bindButtonListeners(updateAppResult, forceUpdate);

                } else if ("1".equals(forceUpdate)) {
                    cancelButton.setText(context.getResources().getString(R.string.cr));
                    bindButtonListeners(updateAppResult, forceUpdate);

                } else if ("2".equals(forceUpdate)) {
                    bindButtonListeners(updateAppResult, forceUpdate);
                }

            }

        }

    }

    private void bindButtonListeners(final UpdateAppResult updateAppResult, final String forceUpdate) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the dialog's context to be an Activity; any other context
                // throws ClassCastException here.
                if (((Activity) context).getClass().getSimpleName().equals(SettingActivity.class.getSimpleName())) {
                    SafeInvoker.invokeSafely(context, "update_update_click", "");
                } else {
                    SafeInvoker.invokeSafely(context, "update_update_click", "");
                }
                // In mode "1" the dialog stays open while the download starts, so this button does
                // not close it.
                if (!"1".equals(forceUpdate)) {
                    dismiss();
                }

                // The download starts only when there is no application instance or its ready flag
                // is false.
                if (BelribexApplication.instance == null || !BelribexApplication.instance.ready) {
                    UpdateManager.downloadApk(updateAppResult.getData().getUrl(), context, updateAppResult.getData().getMd5());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode "1" the process is killed here, so the dismiss() below is not reached in
                // that mode.
                if (forceUpdate.equals("1")) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                dismiss();
            }
        });
    }

}
