/*
 * Shows a saved picture. start passes the file path in the path extra, and onCreate inflates the
 * layout. initView binds the image and text views, then initData reads the extra, decodes the file
 * into the image view and formats the path into the text.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.rainbow.R;

/**
 * Shows the picture the HD save has just written.
 */
public class SaveActivity extends BaseActivity {
    private String path;
    private ImageView savedImage;
    private TextView savedPath;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, SaveActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_save);
        this.initView();
        // initData must follow initView, since it writes into the views that initView looked up.
        this.initData();
    }

    @Override
    public void initView() {
        this.savedImage = (ImageView) this.findViewById(R.id.save_image);
        this.savedPath = (TextView) this.findViewById(R.id.save_path);
    }

    @Override
    public void initData() {
        this.path = this.getIntent().getStringExtra("path");
        // decodeFile yields null for a file it cannot decode, which leaves the image view empty.
        this.savedImage.setImageBitmap(BitmapFactory.decodeFile(this.path));
        this.savedPath.setText(this.getString(R.string.save_path, this.path));
    }
}
