/*
 * Shows a photo scaled to fit the canvas, lets the user place StickerView overlays on it, and
 * draws a live preview by passing each sticker's captured bitmap and position to a
 * FilterRenderer2. StickerView callbacks arrive in handleStickerMessage as numeric codes that
 * select, delete, recapture or recolour stickers. selectSticker then lays out one shared set of
 * border lines and buttons around the chosen sticker. The stickers list and the stickerBitmaps map
 * are the shared state, and a sticker reaches the preview or the saved file only once its bitmap
 * is cached. saveImage turns the same data into an HdCanvas job for HdService, whose reply reaches
 * MessageHandler through serviceMessenger, which scans the file and opens SaveActivity.
 */
package com.belribex.anycam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belribex.anycam.entity.StickerBean;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.FilterInfo;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.RainbowData;
import com.belribex.entity.SubHdCanvas;
import com.belribex.hd.HdService;
import com.belribex.rainbow.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerEditFragment extends BaseFragment implements StickerView.StickerListener {
    /**
     * Passed unchanged to HdService.render when saving.
     */
    AdjustmentData adjustmentData;
    private String picPath;
    private FrameLayout stickerLayer;
    /**
     * Captured image of each sticker view. A sticker is drawn in the preview and written on save
     * only when it has a non-null entry here; case 5 of handleStickerMessage removes the entry.
     */
    private HashMap<View, Bitmap> stickerBitmaps = new HashMap<>();
    /**
     * Stickers in the order they were added. A sticker's position in this list is the index passed
     * to renderer.setStickerIntensity and the number in the saved temp file name. Every element is
     * cast to StickerView elsewhere.
     */
    List<View> stickers = new ArrayList<>();
    FilterInfo filterInfo;
    private ImageView confirmButton;
    private ImageView cancelButton;
    /**
     * Sticker that the border lines and buttons are laid out around. The button listeners read
     * this field when clicked, not when they are set.
     */
    StickerView selectedSticker;
    FilterData filterData;
    /**
     * Working intensity percent from the seek bar, kept at 10 or above. It is copied into
     * editingSticker.intensityPercent on confirm and in hideControls.
     */
    int stickerIntensity = 100;
    /**
     * Created in initView and deleted in onDestroy. buildRainbowData writes the sticker PNGs for a
     * save here.
     */
    private String stickerTempDir = StoragePaths.apkDir + "/temp/sticker/";
    private FrameLayout canvasLayout;
    /**
     * Sticker whose intensity panel is open, or null when the cancel button has closed it.
     */
    StickerView editingSticker;
    private SeekBar intensitySeekBar;
    /**
     * Last bitmap the renderer produced. The compare view shows it again when released.
     */
    Bitmap previewBitmap;
    FilterRenderer2 renderer;
    private Bitmap photoBitmap;
    private ImageView compareView;
    ImageView photoView;
    private ImageView leftMaskView;
    private ImageView topMaskView;
    private ImageView rightMaskView;
    private ImageView bottomMaskView;
    private PhotoReceiver photoReceiver;
    private IntentFilter receiverFilter;
    /**
     * canvasWidth and canvasHeight are the screen width and the screen height minus the canvas
     * bottom margin. They are set only when the photo decodes, otherwise they stay 0.
     */
    private int canvasWidth;
    private int canvasHeight;
    private ImageView deleteButton;
    private ImageView flipButton;
    private ImageView rotateButton;
    private ImageView dragHandle;
    private View borderTop;
    private View borderRight;
    private View borderBottom;
    private View borderLeft;
    /**
     * Gap of 5dp, in pixels, between a selected sticker's edges and its border lines and buttons.
     */
    public int paddingPx;
    /**
     * Same size as the canvas, but set in initView whether or not the photo decodes. selectSticker
     * uses these to clamp the buttons.
     */
    private double layoutWidth = 0.0D;
    private double layoutHeight = 0.0D;
    /**
     * Limit for getTotalStickerArea. That method sums each sticker's longer side in pixels, not a
     * true area.
     */
    private static int maxStickerArea = 10240;

    /**
     * Handed to HdService.render so the finished save is reported to MessageHandler.
     */
    private final Messenger serviceMessenger = new Messenger(new MessageHandler(this));
    /**
     * Size in pixels of the photo as shown on screen, not of the decoded bitmap. It is used for
     * the sticker bounds test, for the sticker rects and as the renderer canvas dimension.
     */
    private int imageWidth;
    private int imageHeight;
    LinearLayout adjustPanel;

    public StickerEditFragment() {
    }

    /**
     * initView reads the path back from these arguments, so the fragment relies on being created
     * through this method.
     */
    public static StickerEditFragment newInstance(String picPath) {
        StickerEditFragment fragment = new StickerEditFragment();
        Bundle args = new Bundle();
        args.putString("picPath", picPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initListeners must run first because initView uses the views it binds.
     */
    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container) {
        View view = layoutInflater.inflate(R.layout.ay, container, false);
        this.initListeners(view);
        this.initView();
        return view;
    }

    /**
     * Besides finding the layout views, builds the four border lines and four control buttons.
     * They are created once here and re-attached to the canvas by every selectSticker call.
     */
    @Override
    protected void initListeners(View view) {
        this.canvasLayout = (FrameLayout) view.findViewById(R.id.c4);
        this.stickerLayer = (FrameLayout) view.findViewById(R.id.c5);
        this.compareView = (ImageView) view.findViewById(R.id.cz);
        this.photoView = (ImageView) view.findViewById(R.id.cu);
        this.leftMaskView = (ImageView) view.findViewById(R.id.cy);
        this.topMaskView = (ImageView) view.findViewById(R.id.d5);
        this.rightMaskView = (ImageView) view.findViewById(R.id.d0);
        this.bottomMaskView = (ImageView) view.findViewById(R.id.cv);
        this.adjustPanel = (LinearLayout) view.findViewById(R.id.a9);
        // Consumes clicks so they do not reach the canvas below the panel
        this.adjustPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.cancelButton = (ImageView) view.findViewById(R.id.be);
        this.confirmButton = (ImageView) view.findViewById(R.id.bf);
        this.intensitySeekBar = (SeekBar) view.findViewById(R.id.a_);
        // R.color.cg is the normal border colour. Message code 33 switches the borders to orange
        // and code 34 restores this colour.
        this.borderTop = new View(this.getActivity());
        this.borderTop.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
        this.borderRight = new View(this.getActivity());
        this.borderRight.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
        this.borderBottom = new View(this.getActivity());
        this.borderBottom.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
        this.borderLeft = new View(this.getActivity());
        this.borderLeft.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
        this.deleteButton = new ImageView(this.getActivity());
        this.deleteButton.setBackgroundResource(R.drawable.em);
        this.flipButton = new ImageView(this.getActivity());
        this.flipButton.setBackgroundResource(R.drawable.eq);
        this.rotateButton = new ImageView(this.getActivity());
        this.rotateButton.setBackgroundResource(R.drawable.ep);
        this.dragHandle = new ImageView(this.getActivity());
        this.dragHandle.setBackgroundResource(R.drawable.es);
    }

    @Override
    protected void initView() {
        // Must exist before a save writes sticker PNGs into it.
        File stickerDir = new File(this.stickerTempDir);
        stickerDir.mkdirs();

        // Shows the original photo while pressed, the filtered preview otherwise
        this.compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        photoView.setImageBitmap(photoBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (previewBitmap != null) {
                            photoView.setImageBitmap(previewBitmap);
                        }
                }
                return true;
            }
        });

        Bundle args = this.getArguments();
        this.picPath = args.getString("picPath");
        if (this.picPath != null) {
            // Converts maxMemory from bytes to KB and then to MB. A heap above 64 MB allows a
            // 1024px decode bound, otherwise 512px. For example a 128 MB heap gives 1024, which is
            // passed with the file bounds to computeInSampleSize.
            long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            long heapSize = maxMemory / 1024;
            int maxDimension = 512;
            if (heapSize > 64L) {
                maxDimension = 1024;
            }

            BitmapFactory.Options options = BitmapOptionsUtils.decodeBounds(this.picPath);
            options.inSampleSize = BitmapOptionsUtils.computeInSampleSize(options, maxDimension);
            options.inJustDecodeBounds = false;

            this.photoBitmap = BitmapFactory.decodeFile(this.picPath, options);
        }

        // If decoding failed, the canvas and image sizes stay 0 and no renderer is created.
        if (this.photoBitmap != null) {
            this.canvasWidth = screenWidth;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.canvasLayout.getLayoutParams();
            this.canvasHeight = screenHeight - layoutParams.bottomMargin;

            ViewGroup.LayoutParams photoParams = this.photoView.getLayoutParams();
            int imageWidth = this.photoBitmap.getWidth();
            int imageHeight = this.photoBitmap.getHeight();

            // Fits the photo into the canvas. Landscape or square photos take the full width.
            // Portrait photos take the full height, unless that makes them wider than the screen,
            // in which case they take the full width. On a 1080x1600 canvas, a 600x1000 bitmap
            // gives 960x1600. A 900x1000 bitmap would be 1440 wide, so it falls back to 1080x1200.
            if (imageWidth >= imageHeight) {
                photoParams.width = this.canvasWidth;
                photoParams.height = (int) ((float) this.canvasWidth * this.photoBitmap.getHeight() / this.photoBitmap.getWidth());
            } else {
                photoParams.height = this.canvasHeight;
                photoParams.width = (int) ((float) this.canvasHeight * this.photoBitmap.getWidth() / this.photoBitmap.getHeight());

                if (photoParams.width > screenWidth) {
                    photoParams.width = this.canvasWidth;
                    photoParams.height = (int) ((float) this.canvasWidth * this.photoBitmap.getHeight() / this.photoBitmap.getWidth());
                }
            }

            // From here imageWidth and imageHeight mean the on-screen photo size. isOutOfBounds,
            // createSticker and buildRainbowData all depend on this.
            this.imageWidth = photoParams.width;
            this.imageHeight = photoParams.height;

            int imageActualWidth = this.imageWidth;
            int imageActualHeight = this.imageHeight;

            if (this.getActivity() != null) {
                // The masks cover the strips between the centred photo and the canvas edges. For a
                // 960x1600 photo on a 1080x1600 canvas, the top and bottom strips are 0 high and
                // the left and right strips are 60 wide. The side masks are pushed down by the top
                // offset so they line up with the photo.
                int topBottomOffset = (this.canvasHeight - imageActualHeight) / 2;
                int leftRightOffset = (this.canvasWidth - imageActualWidth) / 2;

                FrameLayout.LayoutParams topLayout = (FrameLayout.LayoutParams) this.topMaskView.getLayoutParams();
                topLayout.width = imageActualWidth;
                topLayout.height = topBottomOffset;
                this.topMaskView.setLayoutParams(topLayout);

                FrameLayout.LayoutParams bottomLayout = (FrameLayout.LayoutParams) this.bottomMaskView.getLayoutParams();
                bottomLayout.width = imageActualWidth;
                bottomLayout.height = topBottomOffset;
                this.bottomMaskView.setLayoutParams(bottomLayout);

                FrameLayout.LayoutParams leftLayout = (FrameLayout.LayoutParams) this.leftMaskView.getLayoutParams();
                leftLayout.width = leftRightOffset;
                leftLayout.height = imageActualHeight;
                leftLayout.topMargin = topBottomOffset;
                this.leftMaskView.setLayoutParams(leftLayout);

                FrameLayout.LayoutParams rightLayout = (FrameLayout.LayoutParams) this.rightMaskView.getLayoutParams();
                rightLayout.width = leftRightOffset;
                rightLayout.height = imageActualHeight;
                rightLayout.topMargin = topBottomOffset;
                this.rightMaskView.setLayoutParams(rightLayout);
            }

            this.photoView.setLayoutParams(photoParams);

            this.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.photoView.setImageBitmap(this.photoBitmap);

            // A renderer left from an earlier call is released before it is replaced.
            if (this.renderer != null) {
                this.renderer.release();
            }
            // Uses the same stage list as the HdService.render call in saveImage, so the preview
            // and the saved output run the same stages.
            this.renderer = new FilterRenderer2(this.getActivity(), this.photoBitmap, true, "filter|brightness|contrast|temperature|saturation|sharpen|vignette|beauty|rainbow");
            this.renderer.setRendererCallback(new FilterRenderer2.RendererCallback() {
                @Override
                public void onRendered(final Bitmap bitmap) {
                    Activity activity = StickerEditFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StickerEditFragment.this.previewBitmap = bitmap;
                                StickerEditFragment.this.photoView.setImageBitmap(bitmap);
                            }
                        });
                    }

                }
            });
            this.renderer.resume();
        }

        this.photoView.setVisibility(View.VISIBLE);
        // Tapping empty canvas hides the panel and the selection controls.
        this.canvasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerEditFragment.this.hideControls();
            }
        });

        // The receiver is registered in onResume and unregistered in onStop.
        this.photoReceiver = new PhotoReceiver();
        this.receiverFilter = new IntentFilter("cutpaststicker.android.USER_ACTION");
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                StickerView stickerView = StickerEditFragment.this.editingSticker;

                int index = 0;
                for (int i = 0; i < StickerEditFragment.this.stickers.size(); i++) {
                    View sticker = StickerEditFragment.this.stickers.get(i);
                    if (sticker != null && sticker.equals(stickerView)) {
                        index = i;
                    }
                }

                StickerEditFragment.this.renderer.setStickerIntensity((float) StickerEditFragment.this.editingSticker.intensityPercent / 100.0F, index);
                StickerEditFragment.this.editingSticker = null;
                StickerEditFragment.this.adjustPanel.setVisibility(View.GONE);
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StickerEditFragment.this.editingSticker != null) {
                    StickerEditFragment.this.editingSticker.intensityPercent = StickerEditFragment.this.stickerIntensity;
                    StickerEditFragment.this.adjustPanel.setVisibility(View.GONE);
                }
            }
        });

        this.intensitySeekBar.setOnSeekBarChangeListener(new IntensityChangeListener());

        // rightMargin in selectSticker is screenWidth minus this value, so it is 0.
        this.layoutWidth = (double) screenWidth;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.canvasLayout.getLayoutParams();
        this.layoutHeight = (double) screenHeight - (double) layoutParams.bottomMargin;
        this.paddingPx = DisplayUtil.dpToPx(this.getActivity(), 5.0F);
    }

    @Override
    public void onPause() {
        // The renderer is paused before the fragment's own pause.
        if (this.renderer != null) {
            this.renderer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.renderer != null) {
            this.renderer.resume();
        }
        // The receiver is registered on every resume, matching the unregister in onStop.
        this.getActivity().registerReceiver(this.photoReceiver, this.receiverFilter);
    }

    @Override
    public void onDestroy() {
        if (this.renderer != null) {
            this.renderer.release();
        }

        // unbindService throws IllegalArgumentException when the connection was never bound, for
        // example when nothing was saved, so the failure is ignored.
        try {
            this.getActivity().unbindService(this.hdServiceConnection);
        } catch (Exception e) {
            // ignore
        }

        try {
            // Removes the sticker PNGs written by saves.
            FileUtils.deleteDir(this.stickerTempDir);
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            this.getActivity().unregisterReceiver(this.photoReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Adds a sticker from a StickerBean. Off-photo stickers are removed first so they neither
     * count toward the limit nor stay on screen. createSticker returns null once the limit is
     * reached, and then nothing else happens.
     */
    public void addSticker(StickerBean stickerBean) {
        final Bitmap stickerImage = stickerBean.getBitmap();
        String stickerBlend = stickerBean.getBlendMode();
        float stickerIntensity = stickerBean.getIntensity();
        this.removeOutOfBounds();

        final StickerView stickerView = this.createSticker("", stickerImage);
        if (stickerView != null) {
            // The bean's intensity runs from 0 to 1 and is stored as a percent. For example, 0.75
            // becomes 75.
            stickerView.intensityPercent = (int) (stickerIntensity * 100.0F);
            // The tag holds the blend mode, which buildRainbowData reads back.
            stickerView.setTag(stickerBlend);
            // The view is kept invisible because the renderer composites its captured bitmap into
            // the preview. It is only made visible briefly, while cacheStickerBitmap captures it.
            stickerView.setAlpha(0.0F);
            stickerView.fitted = true;
            stickerView.postInvalidate();

            // The 100 ms delay gives the new view time to be laid out, because selectSticker and
            // the capture read its position and size.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickerView != null) {
                        StickerEditFragment.this.hideControls();
                        StickerEditFragment.this.selectSticker(stickerView);
                        StickerEditFragment.this.cacheStickerBitmap(stickerView, false);
                    }
                }
            }, 100L);
        }
    }

    /**
     * Handles StickerView callbacks by code. 23 opens the intensity panel for that sticker. 2
     * drops the sticker from the preview and shows the view itself at its intensity. 5 deletes it.
     * 12 and 13 recapture it. 44 selects it. 33 and 34 recolour the borders.
     */
    @Override
    public void handleStickerMessage(Message msg, int what) {
        switch (what) {
            case 23:
                final StickerView sticker = (StickerView) msg.obj;
                this.adjustPanel.setVisibility(View.VISIBLE);
                this.editingSticker = sticker;
                // setProgress fires IntensityChangeListener, which also sends this stored
                // intensity to the renderer.
                this.stickerIntensity = this.editingSticker.intensityPercent;
                this.intensitySeekBar.setProgress(this.stickerIntensity);
                break;
            case 2:
                final StickerView tempSticker = (StickerView) msg.obj;
                // The preview is rebuilt without this sticker while the view itself is shown at
                // its intensity alpha. This way the sticker is not drawn twice.
                this.renderStickers(tempSticker);
                tempSticker.setAlpha((float) tempSticker.intensityPercent / 100.0F);
                this.hideControls();
                this.selectSticker(tempSticker);
                break;
            case 5:
                StickerView stickerObj = (StickerView) msg.obj;
                int stickerIndex = -1;
                if (stickerObj != null) {
                    // The cache entry is removed before re-rendering, so the deleted sticker
                    // leaves the preview even if it is not found in the list.
                    this.stickerBitmaps.remove(stickerObj);
                }

                this.hideControls();
                if (this.stickers != null && !this.stickers.isEmpty()) {
                    // Takes the last matching index. If no index matches, only the cache entry is
                    // removed.
                    for (int i = 0; i < this.stickers.size(); i++) {
                        if (this.stickers.get(i).equals(stickerObj)) {
                            stickerIndex = i;
                        }
                    }
                    if (stickerIndex != -1) {
                        this.stickerLayer.removeView(this.stickers.get(stickerIndex));
                        this.stickers.remove(stickerIndex);
                    }
                }

                this.renderStickers(null);
                return;
            case 12:
                // A sticker that ends up entirely off the photo is not recaptured. Its previous
                // cached bitmap stays in use.
                if (this.getStickers().isEmpty()) {
                    return;
                }

                final StickerView zoomOutSticker = (StickerView) msg.obj;
                if (this.isOutOfBounds(zoomOutSticker)) {
                    return;
                }

                this.cacheStickerBitmap(zoomOutSticker, false);
                return;
            case 13:
                final StickerView zoomInSticker = (StickerView) msg.obj;
                // Same as 12, but asks the capture to clear the drawing cache first.
                this.cacheStickerBitmap(zoomInSticker, true);
                return;
            case 44:
                final StickerView selectedSticker = (StickerView) msg.obj;
                this.selectSticker(selectedSticker);
                getTotalStickerArea();
                return;
            case 33:
                this.borderTop.setBackgroundColor(Color.parseColor("#ffae11"));
                this.borderRight.setBackgroundColor(Color.parseColor("#ffae11"));
                this.borderBottom.setBackgroundColor(Color.parseColor("#ffae11"));
                this.borderLeft.setBackgroundColor(Color.parseColor("#ffae11"));
                break;
            case 34:
                // Borders return to normal only while at least one sticker exists.
                final List<StickerView> stickers = this.getStickers();
                if (!stickers.isEmpty()) {
                    this.borderTop.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
                    this.borderRight.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
                    this.borderBottom.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
                    this.borderLeft.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cg));
                }

        }
    }

    /**
     * Removes stickers that are entirely off the photo from the list and the layer. They are
     * collected first because removing from the list inside its own for-each loop would throw
     * ConcurrentModificationException. Their stickerBitmaps entries are left in place.
     */
    private void removeOutOfBounds() {
        if (this.stickers != null && !this.stickers.isEmpty()) {
            List<View> stickersToRemove = new ArrayList<>();

            for (View sticker : this.stickers) {
                if (sticker != null && isOutOfBounds((StickerView) sticker)) {
                    stickersToRemove.add(sticker);
                }
            }

            if (!stickersToRemove.isEmpty()) {
                for (View sticker : stickersToRemove) {
                    if (sticker != null) {
                        this.stickers.remove(sticker);
                        this.stickerLayer.removeView(sticker);
                    }
                }
            }
        }
    }

    /**
     * Tests the sticker's content rect, which is the view bounds inset by its padding on each
     * side, against the photo rect centred in the canvas. Merely touching an edge counts as
     * outside. With a 960-wide photo in a 1080 canvas, the left inset is 60, so content whose
     * right edge is at 60 is out. A null sticker returns false.
     */
    private boolean isOutOfBounds(StickerView sticker) {
        if (sticker != null) {
            int frameInset = (this.canvasHeight - this.imageHeight) / 2;
            int frameHorizontalInset = (this.canvasWidth - this.imageWidth) / 2;

            int horizontalPadding = sticker.horizontalPadding;
            int verticalPadding = sticker.verticalPadding;

            int left = sticker.getLeft() + horizontalPadding;
            int top = sticker.getTop() + verticalPadding;
            int right = sticker.getWidth() - horizontalPadding * 2 + left;
            int bottom = sticker.getHeight() - verticalPadding * 2 + top;

            return bottom <= frameInset || top >= frameInset + this.imageHeight
                    || right <= frameHorizontalInset || left >= this.imageWidth + frameHorizontalInset;
        }

        return false;
    }

    /**
     * Like the confirm button, this commits the seek bar value into editingSticker, but it leaves
     * editingSticker set. The overlay views are only hidden here. They stay attached until the
     * next selectSticker removes them.
     */
    void hideControls() {
        this.adjustPanel.setVisibility(View.GONE);
        if (this.editingSticker != null) {
            this.editingSticker.intensityPercent = this.stickerIntensity;
        }

        // Each overlay view is hidden separately, and any exception is swallowed.
        try {
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(View.GONE);
            }

            if (this.flipButton != null) {
                this.flipButton.setVisibility(View.GONE);
            }

            if (this.rotateButton != null) {
                this.rotateButton.setVisibility(View.GONE);
            }

            if (this.dragHandle != null) {
                this.dragHandle.setVisibility(View.GONE);
            }

            if (this.borderTop != null) {
                this.borderTop.setVisibility(View.GONE);
            }

            if (this.borderRight != null) {
                this.borderRight.setVisibility(View.GONE);
            }

            if (this.borderBottom != null) {
                this.borderBottom.setVisibility(View.GONE);
            }

            if (this.borderLeft != null) {
                this.borderLeft.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * Sums each sticker's longer side in pixels. An unrotated sticker at full intensity uses the
     * size of its image file, so an 800x600 image adds 800. Any other sticker uses its current box
     * from getLeftAndTop, where index 2 minus index 0 is the width and index 3 minus index 1 is
     * the height.
     */
    private int getTotalStickerArea() {
        int totalArea = 0;
        if (this.stickers != null && !this.stickers.isEmpty()) {

            for (int i = 0; i < this.stickers.size(); i++) {
                StickerView sticker = (StickerView) this.stickers.get(i);
                if (sticker.intensityPercent == 100 && sticker.rotation == 0.0F) {
                    List<Integer> imageSize = BitmapUtils.getImageSize(sticker.imagePath);

                    if (imageSize.get(0) >= imageSize.get(1)) {
                        totalArea += imageSize.get(0);
                    } else {
                        totalArea += imageSize.get(1);
                    }
                } else {
                    int stickerWidth = sticker.getLeftAndTop().get(2) - sticker.getLeftAndTop().get(0);
                    int stickerHeight = sticker.getLeftAndTop().get(3) - sticker.getLeftAndTop().get(1);
                    if (stickerWidth >= stickerHeight) {
                        totalArea += stickerWidth;
                    } else {
                        totalArea += stickerHeight;
                    }
                }
            }
        }

        return totalArea;
    }

    /**
     * Refuses a new sticker when the summed longer sides reach maxStickerArea or when more than 4
     * stickers exist, so this method allows at most 5. The view starts at the canvas centre. Its
     * scale is the photo's shorter on-screen side minus 20dp, divided by the bitmap's longer side.
     * For example, (960 - 60) / 1800 = 0.5 at 3x density.
     */
    private StickerView createSticker(String filename, Bitmap bitmap) {
        if (this.getTotalStickerArea() >= maxStickerArea || (this.stickers != null && this.stickers.size() > 4)) {
            return null;
        } else {
            StickerView stickerView;

            float bitmapMaxSize = (float) (bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
            float bitmapWidth;
            if (this.imageWidth >= this.imageHeight) {
                bitmapWidth = (float) this.imageHeight;
            } else {
                bitmapWidth = (float) this.imageWidth;
            }

            float v = (bitmapWidth - (float) DisplayUtil.dpToPx(this.getActivity(), 20.0F)) / bitmapMaxSize;
            stickerView = new StickerView(filename, this.getActivity(), bitmap, this.screenWidth, this.canvasWidth / 2, this.canvasHeight / 2, v);
            stickerView.setCallBack(this);
            this.stickerLayer.addView(stickerView);
            this.stickers.add(stickerView);
            stickerView.setMaxViewSize(this.screenWidth * 2);
            return stickerView;
        }
    }

    /**
     * Returns a new list, so callers can change it without affecting stickers.
     */
    public List<StickerView> getStickers() {
        List<StickerView> stickers = new ArrayList<>();
        if (this.stickers != null && !this.stickers.isEmpty()) {
            for (int i = 0; i < this.stickers.size(); i++) {
                stickers.add((StickerView) this.stickers.get(i));
            }
        }
        return stickers;
    }

    /**
     * Makes the view visible at its intensity just long enough to capture it. The capture is
     * limited to the platform's maximum drawing cache size. The view is hidden again after the
     * re-render, so only the renderer draws the sticker. If the capture returns null, the earlier
     * cached bitmap is kept.
     */
    private void cacheStickerBitmap(StickerView stickerView, boolean clearCache) {
        if (stickerView != null) {
            stickerView.setAlpha((float) stickerView.intensityPercent / 100.0F);
            Bitmap stickerBitmap = ImageChecker.captureBitmap(stickerView, clearCache, ViewConfiguration.get(stickerView.getContext()).getScaledMaximumDrawingCacheSize());
            if (stickerView != null && stickerBitmap != null) {
                this.stickerBitmaps.put(stickerView, stickerBitmap);
            }

            this.renderStickers(null);
            stickerView.setAlpha(0.0F);
        }
    }

    /**
     * The bitmap list and the RainbowData list use the same filter, so in stickers order entry n
     * of one matches entry n of the other: the sticker is not the excluded one and it has a
     * non-null cached bitmap.
     */
    private void renderStickers(StickerView excludeSticker) {
        List<RainbowData> rainbowData = this.buildRainbowData(excludeSticker, false);
        List<Bitmap> stickerBitmaps = new ArrayList<>();

        for (View aSticker : this.stickers) {
            StickerView sticker = (StickerView) aSticker;
            if (excludeSticker == null || !sticker.equals(excludeSticker)) {
                Bitmap cachedBitmap = this.stickerBitmaps.get(sticker);
                if (cachedBitmap != null) {
                    stickerBitmaps.add(cachedBitmap);
                }
            }
        }
        this.renderer.setSticker(stickerBitmaps, rainbowData);
    }

    /**
     * Builds one RainbowData per cached, non-excluded sticker, with its intensity, blend tag and
     * view rect. The rect is shifted into photo coordinates by subtracting the photo's inset in
     * the canvas. For example, a view at left 100 with a 60 inset gets left 40. These are the full
     * view bounds, padding included, unlike in isOutOfBounds.
     */
    private List<RainbowData> buildRainbowData(StickerView excludeSticker, boolean saveStickerImage) {
        List<RainbowData> rainbowData = new ArrayList<>();
        if (this.stickers != null && !this.stickers.isEmpty()) {

            for (int i = 0; i < this.stickers.size(); i++) {
                View aSticker = this.stickers.get(i);
                if (aSticker != null) {
                    StickerView sticker = (StickerView) aSticker;
                    if ((excludeSticker == null || !sticker.equals(excludeSticker)) && this.stickerBitmaps.containsKey(sticker) && this.stickerBitmaps.get(sticker) != null) {
                        RainbowData stickerData = new RainbowData();
                        int paddingTop = (this.canvasHeight - this.imageHeight) / 2;
                        int paddingLeft = (this.canvasWidth - this.imageWidth) / 2;

                        int left = sticker.getLeft() - paddingLeft;
                        int top = sticker.getTop() - paddingTop;
                        int right = left + sticker.getWidth();
                        int bottom = top + sticker.getHeight();

                        stickerData.setIntensity((float) sticker.intensityPercent / 100.0F);
                        stickerData.setBlendMode((String) sticker.getTag());

                        RectF area = new RectF(left, top, right, bottom);
                        stickerData.setArea(area);
                        stickerData.setCanvasDimension(new Point(this.imageWidth, this.imageHeight));

                        // When saving, each sticker bitmap is written as a PNG named by its index
                        // in stickers, such as 0frontBg.png. The RainbowData then carries that
                        // file path.
                        if (saveStickerImage) {
                            Bitmap stickerBitmap = this.stickerBitmaps.get(sticker);
                            String imagePath = this.stickerTempDir + i + "frontBg.png";
                            BitmapUtils.saveBitmap(stickerBitmap, imagePath, Bitmap.CompressFormat.PNG);
                            stickerData.setSticker(imagePath);
                        }

                        rainbowData.add(stickerData);
                    }
                }
            }
        }
        return rainbowData;
    }

    /**
     * Moves the shared border lines and buttons onto the given sticker. A null sticker only clears
     * selectedSticker. Any exception during layout is swallowed.
     */
    public void selectSticker(StickerView sticker) {
        this.selectedSticker = sticker;
        if (this.selectedSticker != null) {
            try {
                final FrameLayout stickerCanvas = this.canvasLayout;
                final int canvasHeight = (int) this.layoutHeight;
                final int canvasWidth = (int) this.layoutWidth;
                final int rightMargin = (int) ((double) this.screenWidth - this.layoutWidth);
                final int borderPadding = this.paddingPx;

                // These views are removed first because addView throws IllegalStateException for a
                // view that already has a parent. The same view objects are reused for every
                // selection.
                stickerCanvas.removeView(this.borderTop);
                stickerCanvas.removeView(this.borderRight);
                stickerCanvas.removeView(this.borderBottom);
                stickerCanvas.removeView(this.borderLeft);
                stickerCanvas.removeView(this.deleteButton);
                stickerCanvas.removeView(this.flipButton);
                stickerCanvas.removeView(this.rotateButton);
                stickerCanvas.removeView(this.dragHandle);

                if (this.selectedSticker != null) {
                    try {
                        if (this.deleteButton != null) {
                            this.deleteButton.setVisibility(View.VISIBLE);
                        }

                        if (this.flipButton != null) {
                            this.flipButton.setVisibility(View.VISIBLE);
                        }

                        if (this.rotateButton != null) {
                            this.rotateButton.setVisibility(View.VISIBLE);
                        }

                        if (this.dragHandle != null) {
                            this.dragHandle.setVisibility(View.VISIBLE);
                        }

                        if (this.borderTop != null) {
                            this.borderTop.setVisibility(View.VISIBLE);
                        }

                        if (this.borderRight != null) {
                            this.borderRight.setVisibility(View.VISIBLE);
                        }

                        if (this.borderBottom != null) {
                            this.borderBottom.setVisibility(View.VISIBLE);
                        }

                        if (this.borderLeft != null) {
                            this.borderLeft.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                    final FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final FrameLayout.LayoutParams flipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final FrameLayout.LayoutParams rotateParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    if (this.selectedSticker != null) {
                        // Border lines are 2dp thick and as long as the sticker plus the padding
                        // on both sides. Each is offset by half a corner handle so it runs through
                        // the handle centres.
                        FrameLayout.LayoutParams topBorderParams = new FrameLayout.LayoutParams(this.selectedSticker.stickerWidth + borderPadding * 2, DisplayUtil.dpToPx(this.getActivity(), 2.0F));
                        FrameLayout.LayoutParams rightBorderParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.getActivity(), 2.0F), this.selectedSticker.stickerHeight + borderPadding * 2);
                        FrameLayout.LayoutParams bottomBorderParams = new FrameLayout.LayoutParams(this.selectedSticker.stickerWidth + borderPadding * 2, DisplayUtil.dpToPx(this.getActivity(), 2.0F));
                        FrameLayout.LayoutParams leftBorderParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.getActivity(), 2.0F), this.selectedSticker.stickerHeight + borderPadding * 2);

                        topBorderParams.topMargin = this.selectedSticker.getTop() + this.selectedSticker.topLeftHandle.getHeight() / 2 - borderPadding;
                        topBorderParams.leftMargin = this.selectedSticker.getLeft() + this.selectedSticker.topLeftHandle.getWidth() / 2 - borderPadding;
                        stickerCanvas.addView(this.borderTop, topBorderParams);

                        rightBorderParams.topMargin = this.selectedSticker.getTop() + this.selectedSticker.topRightHandle.getHeight() / 2 - borderPadding;
                        rightBorderParams.leftMargin = this.selectedSticker.getLeft() + this.selectedSticker.stickerWidth + this.selectedSticker.topRightHandle.getWidth() / 2 + borderPadding;
                        stickerCanvas.addView(this.borderRight, rightBorderParams);

                        bottomBorderParams.topMargin = this.selectedSticker.getTop() + this.selectedSticker.stickerHeight + this.selectedSticker.bottomLeftHandle.getHeight() / 2 + borderPadding;
                        bottomBorderParams.leftMargin = this.selectedSticker.getLeft() + this.selectedSticker.bottomLeftHandle.getWidth() / 2 - borderPadding;
                        stickerCanvas.addView(this.borderBottom, bottomBorderParams);

                        leftBorderParams.topMargin = this.selectedSticker.getTop() + this.selectedSticker.bottomRightHandle.getHeight() / 2 - borderPadding;
                        leftBorderParams.leftMargin = this.selectedSticker.getLeft() + this.selectedSticker.bottomRightHandle.getWidth() / 2 - borderPadding;
                        stickerCanvas.addView(this.borderLeft, leftBorderParams);

                        this.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends code 5 to the sticker's own handler, using whichever
                                // sticker is selected when the click happens.
                                StickerView sticker = StickerEditFragment.this.selectedSticker;
                                sticker.handler.sendEmptyMessage(5);
                                sticker.deleting = false;
                            }
                        });

                        int top = this.selectedSticker.getTop();
                        int left = this.selectedSticker.getLeft();
                        // Keeps the delete button, which sits at the top-left corner, on screen.
                        // Near the top or left edge it is pinned 2dp in. Near the bottom or right
                        // edge it is pinned three handle sizes in. With 60px handles on a
                        // 1080-wide canvas, left 950 gives 1010 ≥ 960, so the leftMargin becomes
                        // 1080 - 180 - padding.
                        if (top <= DisplayUtil.dpToPx(this.getActivity(), 2.0F)) {
                            deleteParams.topMargin = DisplayUtil.dpToPx(this.getActivity(), 2.0F) - borderPadding;
                        } else if (this.selectedSticker.bottomLeftHandle.getHeight() + top >= canvasHeight - this.selectedSticker.bottomLeftHandle.getHeight() * 2) {
                            deleteParams.topMargin = canvasHeight - this.selectedSticker.bottomLeftHandle.getHeight() * 3 - borderPadding;
                        } else {
                            deleteParams.topMargin = top - borderPadding;
                        }

                        if (left <= DisplayUtil.dpToPx(this.getActivity(), 2.0F)) {
                            deleteParams.leftMargin = DisplayUtil.dpToPx(this.getActivity(), 2.0F) - borderPadding;
                        } else if (this.selectedSticker.bottomLeftHandle.getWidth() + left >= canvasWidth - this.selectedSticker.bottomLeftHandle.getWidth() * 2) {
                            deleteParams.leftMargin = canvasWidth - this.selectedSticker.bottomLeftHandle.getWidth() * 3 - borderPadding;
                        } else {
                            deleteParams.leftMargin = left - borderPadding;
                        }
                        stickerCanvas.addView(this.deleteButton, deleteParams);

                        this.flipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StickerView sticker = StickerEditFragment.this.selectedSticker;
                                sticker.handler.sendEmptyMessage(71);
                                sticker.flipping = false;
                            }
                        });
                        if (top <= DisplayUtil.dpToPx(this.getActivity(), 2.0F)) {
                            flipParams.topMargin = DisplayUtil.dpToPx(this.getActivity(), 2.0F) - borderPadding;
                        } else if (this.selectedSticker.topRightHandle.getHeight() + top >= canvasHeight - this.selectedSticker.topRightHandle.getHeight() * 2) {
                            flipParams.topMargin = canvasHeight - this.selectedSticker.topRightHandle.getHeight() * 3 - borderPadding;
                        } else {
                            flipParams.topMargin = top - borderPadding;
                        }

                        // The flip button sits at the top-right corner. It is clamped against the
                        // right screen edge, and for a sticker whose right edge is within three
                        // handle widths of the left edge, it is held two handle widths in.
                        if (this.selectedSticker.stickerWidth + left + this.selectedSticker.topRightHandle.getWidth() >= this.screenWidth - rightMargin) {
                            flipParams.leftMargin = this.screenWidth - this.selectedSticker.topRightHandle.getWidth() - rightMargin + borderPadding;
                        } else if (this.selectedSticker.stickerWidth + left + this.selectedSticker.topRightHandle.getWidth() <= this.selectedSticker.topRightHandle.getWidth() * 3) {
                            flipParams.leftMargin = this.selectedSticker.topRightHandle.getWidth() * 2 + borderPadding;
                        } else {
                            flipParams.leftMargin = this.selectedSticker.stickerWidth + left + borderPadding;
                        }
                        stickerCanvas.addView(this.flipButton, flipParams);

                        // Nudges the rotation back and forth so the sticker is redrawn in place
                        this.rotateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StickerView sticker = StickerEditFragment.this.selectedSticker;
                                sticker.dragPoint.set(sticker.center.x + sticker.offsetX, sticker.center.y + sticker.offsetY);
                                if (sticker.bitmap != null) {
                                    float diagonalLength = (float) Math.sqrt((sticker.bitmap.getWidth() * sticker.bitmap.getWidth() + sticker.bitmap.getHeight() * sticker.bitmap.getHeight()) / 4.0F);
                                    float radius = (float) Math.sqrt((sticker.dragPoint.x - sticker.pivotPoint.x) * (sticker.dragPoint.x - sticker.pivotPoint.x) + (sticker.dragPoint.y - sticker.pivotPoint.y) * (sticker.dragPoint.y - sticker.pivotPoint.y));
                                    double ab = StickerView.distance(sticker.startPoint.x, sticker.startPoint.y, sticker.pivotPoint.x, sticker.pivotPoint.y);
                                    double ac = StickerView.distance(sticker.dragPoint.x, sticker.dragPoint.y, sticker.startPoint.x, sticker.startPoint.y);
                                    double bc = StickerView.distance(sticker.dragPoint.x, sticker.dragPoint.y, sticker.pivotPoint.x, sticker.pivotPoint.y);
                                    // Law of cosines for the angle at the pivot. Rounding can push
                                    // the cosine above 1, which would make acos return NaN, so it
                                    // is capped.
                                    double cosAngle = (ab * ab + bc * bc - ac * ac) / (2.0D * ab * bc);
                                    if (cosAngle > 1.0D) {
                                        cosAngle = 1.0D;
                                    }
                                    double angle = Math.acos(cosAngle);
                                    sticker.startPoint.x = sticker.dragPoint.x;
                                    sticker.startPoint.y = sticker.dragPoint.y;

                                    // The three rotation steps add up to no change in angle, but
                                    // each one calls applyRotation.
                                    if (sticker.clockwise) {
                                        sticker.angle -= 0.02F;
                                        sticker.applyRotation(sticker.bitmap, sticker.angle);
                                        sticker.angle += 0.01F;
                                        sticker.applyRotation(sticker.bitmap, sticker.angle);
                                        sticker.angle += 0.01F;
                                        sticker.applyRotation(sticker.bitmap, sticker.angle);
                                    } else {
                                        sticker.angle += 0.02F;
                                        sticker.applyRotation(sticker.bitmap, sticker.angle);
                                        sticker.angle -= 0.01F;
                                        sticker.applyRotation(sticker.bitmap, sticker.angle);
                                        sticker.angle -= 0.01F;
                                        sticker.applyRotation(sticker.bitmap, sticker.angle);
                                    }

                                    // Sends code 13, which leads to a fresh capture in
                                    // handleStickerMessage, followed by code 7.
                                    sticker.handler.sendEmptyMessage(13);
                                    sticker.handler.sendEmptyMessage(7);
                                    sticker.rotating = false;
                                }
                            }
                        });
                        // The rotate button sits at the bottom-left corner and is clamped
                        // vertically the same way the delete button is clamped horizontally.
                        if (this.selectedSticker.stickerHeight + top + this.selectedSticker.bottomLeftHandle.getHeight() >= canvasHeight - DisplayUtil.dpToPx(this.getActivity(), 2.0F)) {
                            rotateParams.topMargin = canvasHeight - this.selectedSticker.bottomLeftHandle.getHeight() - DisplayUtil.dpToPx(this.getActivity(), 2.0F) + borderPadding;
                        } else if (this.selectedSticker.stickerHeight + top + this.selectedSticker.bottomLeftHandle.getHeight() <= this.selectedSticker.bottomLeftHandle.getHeight() * 3) {
                            rotateParams.topMargin = this.selectedSticker.bottomLeftHandle.getHeight() * 2 + borderPadding;
                        } else {
                            rotateParams.topMargin = this.selectedSticker.stickerHeight + top + borderPadding;
                        }

                        if (left <= DisplayUtil.dpToPx(this.getActivity(), 2.0F)) {
                            rotateParams.leftMargin = DisplayUtil.dpToPx(this.getActivity(), 2.0F) - borderPadding;
                        } else if (left >= canvasWidth - this.selectedSticker.bottomLeftHandle.getWidth() * 3) {
                            rotateParams.leftMargin = canvasWidth - this.selectedSticker.bottomLeftHandle.getWidth() * 3 - borderPadding;
                        } else {
                            rotateParams.leftMargin = left - borderPadding;
                        }
                        stickerCanvas.addView(this.rotateButton, rotateParams);

                        // The drag handle sits at the bottom-right corner with no clamping.
                        dragParams.topMargin = this.selectedSticker.stickerHeight + top + borderPadding;
                        dragParams.leftMargin = this.selectedSticker.stickerWidth + left + borderPadding;
                        stickerCanvas.addView(this.dragHandle, dragParams);
                    }
                }
            } catch (Exception e) {
                // ignore
            }

        }
    }

    /**
     * Saves the edited photo through HdService. It drops off-photo stickers, hides the controls
     * and shows progress. It then builds an HdCanvas the size of the photo view, at most 1440px,
     * with a timestamped JPEG output under DCIM. The result arrives in MessageHandler.
     */
    public void saveImage() {
        this.removeOutOfBounds();
        this.hideControls();
        this.showProgressDialog();

        final int quality = UserSession.getImageQuality(this.getActivity());
        // Logs one of two labels for the image quality setting through SafeInvoker.
        if (quality == 0) {
            SafeInvoker.invokeSafely(this.getActivity(), "edit_save_pic_px_choose", "一般");
        } else {
            SafeInvoker.invokeSafely(this.getActivity(), "edit_save_pic_px_choose", "高清");
        }

        if (this.filterData != null) {
            SafeInvoker.invokeSafely(this.getActivity(), "edit_saved_pic_filter_used", this.filterData.getName());
        }

        View view = this.photoView;
        int width = view.getWidth();
        int height = view.getHeight();
        HdCanvas canvas = new HdCanvas();
        canvas.setMargins(new Rect(0, 0, 0, 0));
        canvas.setMaxDimension(1440);
        canvas.setWidth(width);
        canvas.setHeight(height);
        canvas.setOutputPath(StorageUtils.getStoragePath(BelribexApplication.instance) + "/DCIM/" + System.currentTimeMillis() + ".jpg");

        List<SubHdCanvas> subCanvases = new ArrayList<>();
        View imageView = this.photoView;
        SubHdCanvas subCanvas = new SubHdCanvas();
        // view and imageView are the same photo view here, so the offset is 0 and the sub-canvas
        // covers the whole photo.
        int offset = (view.getWidth() - imageView.getWidth()) / 2;
        subCanvas.setCanvasLTRB(new Rect(offset, offset, imageView.getWidth() + offset, imageView.getHeight() + offset));
        subCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
        subCanvas.setImageLTRB(new RectF(0.0F, 0.0F, imageView.getWidth(), imageView.getHeight()));
        subCanvas.setImageAngle(0.0F);
        subCanvas.setImageAlpha(1.0F);
        subCanvas.setPostProcess(1);
        subCanvas.setImagePath(this.picPath);
        subCanvases.add(subCanvas);
        canvas.setSubHdList(subCanvases);

        FilterData filterData;
        if (this.filterData != null && this.filterInfo != null) {
            // The HD renderer loads the filter images from their asset paths
            String lutImage = this.filterInfo.getLutImage();
            // Replaces each in-memory LUT or blend image with an asset path built from its base
            // name. Note that this changes this.filterData itself, not only the copy sent to the
            // service.
            if (!TextUtils.isEmpty(lutImage) && this.filterData.getLutImage() != null) {
                String lutPath = "filters/" + FileUtils.getBaseName(lutImage) + ".wf";
                this.filterData.setLutImage(null);
                this.filterData.setLutImagePath(lutPath);
            }
            String blendImage = this.filterInfo.getBlendImage();
            if (!TextUtils.isEmpty(blendImage) && this.filterData.getBlendImage() != null) {
                String blendPath = "filters/" + FileUtils.getBaseName(blendImage) + ".wf";
                this.filterData.setBlendImage(null);
                this.filterData.setBlendImagePath(blendPath);
            }
            // If copying fails, the save goes ahead with no filter.
            try {
                filterData = this.filterData.copy();
            } catch (CloneNotSupportedException e) {
                filterData = null;
            }
        } else {
            filterData = null;
        }

        // Writes the sticker PNGs and attaches their RainbowData. An empty FilterData is created
        // when only stickers are present.
        List<RainbowData> rainbowData = this.buildRainbowData(null, true);
        if (!rainbowData.isEmpty()) {
            if (filterData == null) {
                filterData = new FilterData();
            }
            filterData.setRainbow(rainbowData);
        }

        // Binds before rendering so that onDestroy has a connection to unbind.
        HdService.bind(this.getActivity(), this.hdServiceConnection);
        HdService.render(this.getActivity(), this.serviceMessenger, canvas, filterData, this.adjustmentData, "filter|brightness|contrast|temperature|saturation|sharpen|vignette|beauty|rainbow");
    }

    /**
     * Drives the intensity of editingSticker in the preview. position is that sticker's index in
     * stickers, and it stays 0 when the sticker is not found.
     */
    final class IntensityChangeListener implements SeekBar.OnSeekBarChangeListener {
        int position;

        IntensityChangeListener() {
        }

        @Override
        @SuppressLint("NewApi")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (StickerEditFragment.this.editingSticker != null) {
                // Finds the edited sticker also when the progress is set from code
                this.onStartTrackingTouch(seekBar);
                if (progress < 10) {
                    StickerEditFragment.this.stickerIntensity = 10;
                } else {
                    StickerEditFragment.this.stickerIntensity = progress;
                }

                try {
                    StickerEditFragment.this.renderer.setStickerIntensity((float) StickerEditFragment.this.stickerIntensity / 100.0F, this.position);
                } catch (Exception e) {
                    // ignore
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            this.position = 0;

            for (int i = 0; i < StickerEditFragment.this.stickers.size(); ++i) {
                View sticker = StickerEditFragment.this.stickers.get(i);
                if (sticker != null && sticker.equals(StickerEditFragment.this.editingSticker)) {
                    this.position = i;
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (StickerEditFragment.this.stickerIntensity <= 10) {
                StickerEditFragment.this.intensitySeekBar.setProgress(10);
            }

        }
    }

    /**
     * Holds the fragment weakly so that a pending reply does not keep a destroyed fragment alive.
     */
    static final class MessageHandler extends Handler {
        private final WeakReference<StickerEditFragment> fragmentRef;

        MessageHandler(StickerEditFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StickerEditFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                final Bundle bundle = msg.getData();
                final String path = bundle.getString("path");
                MediaScanner.scanFile(fragment.getActivity(), path);
                SaveActivity.start(fragment.getActivity(), path);
                fragment.dismissProgressDialog();
            }
        }
    }

    /**
     * Adds a sticker from a broadcast image.
     */
    final class PhotoReceiver extends BroadcastReceiver {
        private PhotoReceiver() {
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            if (StickerEditFragment.this.getActivity() != null) {

                if (intent.hasExtra("phototiezhi") && intent.getStringExtra("photoPath") != null && !intent.getStringExtra("photoPath").equals("") && (new File(intent.getStringExtra("photoPath"))).exists() && (new File(intent.getStringExtra("photoPath"))).length() != 0L) {
                    String stickerName = "";

                    // Random ten-letter file name for the copied sticker image
                    for (int i = 0; i < 10; i++) {
                        stickerName = stickerName + "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26.0));
                    }
                    // Element 0 of the result is the copied file path and element 1 is its bitmap.
                    // Unlike addSticker, no blend tag, intensity or alpha is set here, and if
                    // createSticker refuses at the limit, nothing is added.
                    List<Object> result = BitmapUtils.processImage(intent.getStringExtra("photoPath"), BitmapUtils.stickerTempDir + "/" + stickerName + ".png", StickerEditFragment.this.screenWidth);
                    if (result != null) {
                        String path = (String) result.get(0);
                        Bitmap bitmap = (Bitmap) result.get(1);
                        StickerEditFragment.this.createSticker(path, bitmap);
                    }

                }
            }
        }
    }

    /**
     * Unbound in onDestroy.
     */
    private final ServiceConnection hdServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("HdService", "HdService onServiceConnected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Log.e("HdService", "HdService onServiceDisconnected");
            final Activity activity = StickerEditFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        StickerEditFragment.this.dismissProgressDialog();
                    }
                });
            }
        }
    };
}
