/*
 * Opens with a photo path and the FilterBean the photo was shot with, and builds a
 * StickerEditFragment for that photo. Filter images loaded from the "filters" assets, slider
 * values and picked stickers are all pushed into the fragment. Values are stored on the fragment
 * first and then handed to its renderer if it exists, so values set before the renderer exists are
 * applied in onPostCreate. Saving is left to the fragment.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.belribex.anycam.entity.FilterBean;
import com.belribex.anycam.entity.StickerBean;
import com.belribex.anycam.entity.StickerInfo;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterInfo;
import com.belribex.rainbow.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor: the sticker editor for the photo (with the filter it was taken with), the
 * adjustment sliders, the local sticker list and the save button.
 */
public class CutpasteActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_FILTER = "filter";
    StickerEditFragment fragment;
    AdjustmentPanel adjustmentPanel;
    StickerAdapter stickerAdapter;
    private List<StickerInfo> stickers;

    public static void start(Activity activity, String path, FilterBean filter) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_FILTER, filter);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cutpaste);
        // Must run before initView, which adds this.fragment and builds the sticker adapter from
        // this.stickers, both set here.
        this.initData();
        this.initView();
    }

    @Override
    public void initData() {
        this.fragment = StickerEditFragment.newInstance(this.getIntent().getStringExtra(EXTRA_PATH));
        FilterBean filter = (FilterBean) this.getIntent().getSerializableExtra(EXTRA_FILTER);
        // Id -1 is the "no filter" entry
        if (filter != null && filter.getId() != -1) {
            FilterInfo info = ResourceLoader.toFilterInfo(filter);
            this.fragment.filterInfo = info;
            // FilterDataLoader.load gives null when a filter image cannot be read, so filterInfo
            // can be set while filterData stays null.
            this.fragment.filterData = FilterDataLoader.load(this, "filters", info);
        }
        try (InputStream in = this.getAssets().open("stickers.json")) {
            this.stickers = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), new TypeToken<List<StickerInfo>>() {
            }.getType());
        } catch (IOException e) {
            // A missing or unreadable stickers.json leaves an empty sticker list instead of
            // stopping the editor.
            Log.e("CutpasteActivity", "Cannot read stickers.json", e);
            this.stickers = new ArrayList<>();
        }
    }

    @Override
    public void initView() {
        this.adjustmentPanel = new AdjustmentPanel();
        this.adjustmentPanel.listener = new AdjustmentPanel.AdjustmentListener() {
            @Override
            public void onAdjustmentChanged(AdjustmentData adjustmentData) {
                CutpasteActivity.this.setAdjustment(adjustmentData);
            }

            @Override
            public void onResetClicked() {
                // Bars moved from code update their labels and icons without reporting
                View panel = CutpasteActivity.this.adjustmentPanel.getView();
                ((SeekBar) panel.findViewById(R.id.g8)).setProgress(100);
                ((SeekBar) panel.findViewById(R.id.g9)).setProgress(100);
                ((SeekBar) panel.findViewById(R.id.ga)).setProgress(100);
                ((SeekBar) panel.findViewById(R.id.gc)).setProgress(100);
                ((SeekBar) panel.findViewById(R.id.gb)).setProgress(0);
                ((SeekBar) panel.findViewById(R.id.gd)).setProgress(0);
                // Because the moved bars report nothing, a fresh AdjustmentData is applied by hand
                // to match the reset positions.
                CutpasteActivity.this.setAdjustment(new AdjustmentData());
            }
        };
        // The commit is not run at once, so the fragment's views and renderer do not exist until
        // after onCreate returns.
        this.getFragmentManager().beginTransaction()
                .add(R.id.editor_container, this.fragment)
                .add(R.id.editor_adjustments, this.adjustmentPanel)
                .commit();

        RecyclerView stickerList = (RecyclerView) this.findViewById(R.id.editor_stickers);
        stickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.stickerAdapter = new StickerAdapter(this, this.stickers);
        this.stickerAdapter.listener = new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(StickerInfo stickerInfo) {
                CutpasteActivity.this.addSticker(stickerInfo);
            }
        };
        stickerList.setAdapter(this.stickerAdapter);

        this.findViewById(R.id.editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.fragment.saveImage();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The editor's view and renderer exist once the activity has started
        if (this.fragment.renderer != null) {
            // This applies a filter chosen in initData, when no renderer existed yet, together
            // with the adjustments held so far.
            this.fragment.renderer.setFilter(this.fragment.filterData, this.fragment.adjustmentData);
        }
    }

    void setAdjustment(AdjustmentData adjustmentData) {
        // The values are kept on the fragment so that a push made later, as in onPostCreate,
        // carries the latest values even when no renderer exists yet.
        this.fragment.adjustmentData = adjustmentData;
        if (this.fragment.renderer != null) {
            // The same filterData goes with every change. The renderer copies it and keeps its
            // earlier images when the copy has none.
            this.fragment.renderer.setFilter(this.fragment.filterData, adjustmentData);
        }
    }

    void addSticker(StickerInfo stickerInfo) {
        // The sticker's url is an asset path. A read failure is only logged, so no layer is added.
        try (InputStream in = this.getAssets().open(stickerInfo.getUrl())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            this.fragment.addSticker(new StickerBean(bitmap, "normal", 1.0F));
        } catch (IOException e) {
            Log.e("CutpasteActivity", "Cannot read sticker " + stickerInfo.getUrl(), e);
        }
    }
}
