/*
 * Runs a camera screen with a live filtered preview, a filter strip, a filter-intensity slider,
 * flash and camera-switch buttons and a debounced capture button. createView reads the display
 * metrics first, then initListeners binds and sizes the views, and initView loads the filters and
 * pushes the starting filter and adjustment to the preview. onResume and onPause resume or pause
 * the preview and keep the screen on. CameraHelper's open and close callbacks flip cameraReady,
 * which gates flash changes. A capture crops and saves the frame, then opens CutpasteActivity with
 * the saved path and the selected filter. filterData (null means no filter), adjustmentData and
 * selectedFilter are shared across these paths.
 */
package com.belribex.anycam;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belribex.anycam.entity.FilterBean;
import com.belribex.camera.CameraPreview;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.FilterInfo;
import com.belribex.rainbow.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

public class FilterCameraFragment extends BaseFragment implements View.OnClickListener, CameraHelper.CameraHelperListener {
    /**
     * Set to the saved file path after a capture; onPause keeps preview rendering enabled only
     * while this is still null.
     */
    String capturedImagePath;
    CameraPreview cameraPreview;
    /**
     * Starts as the first loaded filter; its intensity is rewritten from the slider on every
     * progress change.
     */
    FilterBean selectedFilter;
    boolean isFrontCamera;
    /**
     * True between onCameraOpened and onCameraClosed; the flash toggle and setFlashMode do nothing
     * while it is false.
     */
    private boolean cameraReady;
    /**
     * The toggle only ever sets 0 or 3; the flash icon uses level 0 for mode 0 and level 1 for
     * anything else.
     */
    private int flashMode;
    /**
     * Time of the last accepted capture tap, used to ignore taps less than 2000 ms after it.
     */
    private long lastCaptureTime;
    private int previewHeight;
    private int previewWidth;
    private CircleImageView albumButton;
    private View adjustPanel;
    private RecyclerView filterRecycler;
    private SeekBar intensityBar;
    private View intensityContainer;
    private ImageView captureButton;
    private ImageView flashButton;
    private ImageView panelToggle;
    private ImageView switchCameraButton;
    private DisplayMetrics displayMetrics;
    private List<FilterBean> filterList;
    private FilterAdapter filterAdapter;
    /**
     * Slider thumbs swapped by progress: thumbInactive at 0, thumbActive otherwise. Their bounds
     * are set in initView.
     */
    private Drawable thumbActive;
    private Drawable thumbInactive;
    private IntensityHandler intensityHandler;
    /**
     * Null when the first list entry or an entry with id -1 is chosen, which applies no filter;
     * initView also starts with it null.
     */
    private FilterData filterData;
    private AdjustmentData adjustmentData;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.ax, container, false);
        // Must be read before initListeners, which takes widthPixels from it to size the focus
        // area.
        this.displayMetrics = getResources().getDisplayMetrics();
        initListeners(view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setKeepScreenOn(true);
        if (this.cameraPreview != null) {
            this.cameraPreview.onResume();
            // The current filter and adjustment are reapplied before the preview restarts. A
            // cameraId of -1 falls back to camera 0.
            this.cameraPreview.applyFilter(this.filterData, this.adjustmentData);
            this.cameraPreview.startPreview(this.cameraPreview.cameraId == -1 ? 0 : this.cameraPreview.cameraId, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setKeepScreenOn(false);
        if (this.cameraPreview != null) {
            this.cameraPreview.onPause();
            // The filter is cleared while paused; onResume restores it from filterData and
            // adjustmentData.
            this.cameraPreview.applyFilter(null, null);
            this.cameraPreview.setRenderEnabled(this.capturedImagePath == null);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.cameraPreview != null) {
            this.cameraPreview.release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ar:
                // Debounce: with accepted taps at 0 ms, a tap at 1500 ms is ignored and one at
                // 2100 ms is accepted and becomes the new reference time.
                if (System.currentTimeMillis() - this.lastCaptureTime >= 2000) {
                    this.lastCaptureTime = System.currentTimeMillis();
                    // No frame is taken directly here: the callback is stored on the preview and
                    // pictureTaken is reset to false, and the saving runs when the preview calls
                    // onPictureTaken.
                    this.cameraPreview.pictureCallback = new CameraPreview.PictureCallback() {
                        @Override
                        public final void onPictureTaken(Bitmap origin) {
                            // Captures are saved under a "capture" subdirectory of the storage
                            // helper's capture directory.
                            String saveDirPath = StorageUtil.getCaptureDir(getActivity()).getAbsolutePath() + "/capture";
                            try {
                                FileUtils.ensureDirectory(saveDirPath);
                            } catch (IOException e) {
                            }
                            // Nothing is saved or launched if the host activity is gone or
                            // finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Bitmap croppedImage = null;
                                // A non-square frame is cut to its full width and the top three
                                // quarters of its height: a 720x1280 frame gives a 720x960 bitmap
                                // starting at (0, 0). A square frame is saved as is.
                                if (origin.getWidth() != origin.getHeight()) {
                                    int cropWidth = origin.getWidth();
                                    int cropHeight = origin.getHeight() * 3 / 4;
                                    if (origin != null) {
                                        int originWidth = origin.getWidth();
                                        int originHeight = origin.getHeight();
                                        int startX = 0;
                                        int startY = 0;
                                        int targetWidth = cropWidth;
                                        int targetHeight = cropHeight;
                                        // targetWidth starts equal to the width, so this scaling
                                        // branch never runs.
                                        if (originWidth != targetWidth) {
                                            float scale = (float) originWidth / targetWidth;
                                            startX = (int) (scale * 0.0f);
                                            targetWidth = (int) (targetWidth * scale);
                                            targetHeight = (int) (targetHeight * scale);
                                        }
                                        // These clamps keep the region inside the bitmap. With the
                                        // full width and three quarters of the height, as here,
                                        // neither branch changes it.
                                        if (startX + targetWidth > originWidth) {
                                            if (originWidth > targetWidth) {
                                                startX = originWidth - targetWidth;
                                            } else {
                                                targetWidth = originWidth;
                                                startX = 0;
                                            }
                                        }
                                        if (startY + targetHeight > originHeight) {
                                            if (originHeight > targetHeight) {
                                                startY = originHeight - targetHeight;
                                            } else {
                                                targetHeight = originHeight;
                                            }
                                        }
                                        croppedImage = Bitmap.createBitmap(origin, startX, startY, targetWidth, targetHeight, null, false);
                                    }
                                } else {
                                    croppedImage = origin;
                                }
                                FilterCameraFragment.this.capturedImagePath = CameraPreview.saveBitmap(saveDirPath, croppedImage);
                                // -1 stands for no selection; the filter-usage event is only
                                // logged when a filter is selected and its id is not -1.
                                int filterId = FilterCameraFragment.this.selectedFilter != null ? FilterCameraFragment.this.selectedFilter.getId() : -1;
                                CutpasteActivity.start(getActivity(), FilterCameraFragment.this.capturedImagePath, FilterCameraFragment.this.selectedFilter);
                                // Logs the capture with a label chosen by isFrontCamera, set in
                                // onCameraOpened.
                                SafeInvoker.invokeSafely(getActivity(), "camera_pic_finish", FilterCameraFragment.this.isFrontCamera ? "前置拍照" : "后置拍照");
                                if (FilterCameraFragment.this.selectedFilter != null && filterId != -1) {
                                    SafeInvoker.invokeSafely(getActivity(), "camera_finish_filter_used", FilterCameraFragment.this.selectedFilter.getName());
                                }
                            }
                        }
                    };
                    this.cameraPreview.pictureTaken = false;
                    return;
                }
                return;
            case R.id.as:
                // Image level 0 or 1 records the current state, and each tap flips it. Level 0
                // sets an 82.5 dp panel, a 60.5 dp capture button and a visible filter strip.
                // Level 1 sets a 160 dp panel, a 78 dp button, an invisible strip and a hidden
                // intensity slider.
                boolean expand = this.panelToggle.getDrawable().getLevel() == 0;
                this.panelToggle.setImageLevel(expand ? 1 : 0);
                ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams) this.adjustPanel.getLayoutParams();
                ConstraintLayout.LayoutParams captureParams = (ConstraintLayout.LayoutParams) this.captureButton.getLayoutParams();
                if (expand) {
                    panelParams.height = DisplayUtil.dpToPx(getActivity(), 82.5f);
                    captureParams.width = DisplayUtil.dpToPx(getActivity(), 60.5f);
                    captureParams.height = DisplayUtil.dpToPx(getActivity(), 60.5f);
                    this.filterRecycler.setVisibility(View.VISIBLE);
                } else {
                    panelParams.height = DisplayUtil.dpToPx(getActivity(), 160.0f);
                    captureParams.width = DisplayUtil.dpToPx(getActivity(), 78.0f);
                    captureParams.height = DisplayUtil.dpToPx(getActivity(), 78.0f);
                    this.filterRecycler.setVisibility(View.INVISIBLE);
                    setIntensityVisible(false);
                }
                this.adjustPanel.setLayoutParams(panelParams);
                return;
            case R.id.at:
                if (this.cameraReady) {
                    // The flash toggles between modes 0 and 3 and only after the camera has
                    // opened.
                    if (this.flashMode == 0) {
                        this.flashMode = 3;
                    } else {
                        this.flashMode = 0;
                    }
                    setFlashMode(this.flashMode);
                    return;
                }
                return;
            case R.id.au:
                // A tap on the preview area only registers an autofocus callback, and that
                // callback does nothing with the result.
                CameraHelper.setAutoFocusCallback(new Camera.AutoFocusCallback() {
                    @Override
                    public final void onAutoFocus(boolean focused, Camera camera) {
                    }
                });
                return;
            case R.id.av:
                // The casts require the host activity to be a MainActivity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showMainFragment();
                    ((MainActivity) getActivity()).showGiftBoxFragment();
                    return;
                }
                return;
            case R.id.ax:
                this.cameraPreview.switchCamera();
                return;
            default:
                return;
        }
    }

    /**
     * Ignored until the camera is ready; otherwise it stores the mode, passes it to CameraHelper
     * and sets the flash icon to level 0 for mode 0 or 1 for any other mode.
     */
    private void setFlashMode(int mode) {
        if (this.cameraReady) {
            this.flashMode = mode;
            CameraHelper.setFlashMode(this.flashMode);
            if (this.flashMode == 0) {
                this.flashButton.setImageLevel(0);
            } else {
                this.flashButton.setImageLevel(1);
            }
        }
    }

    @Override
    public final void onCameraOpened(boolean isFront) {
        // Set first, because setFlashMode(0) below returns early while cameraReady is false.
        this.cameraReady = true;
        if (getActivity() != null && getView() != null) {
            CameraHelper.bindActivity(getActivity());
            CameraHelper.openCamera();
            CameraHelper.setParameters(CameraHelper.getParameters());
            CameraHelper.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            this.isFrontCamera = isFront;
            // The flash button is hidden for the front camera and shown for the back one.
            if (this.isFrontCamera) {
                this.flashButton.setVisibility(View.GONE);
            } else {
                this.flashButton.setVisibility(View.VISIBLE);
            }
            setFlashMode(0);
            // The surface is handed over before startPreview so the preview has a target.
            CameraHelper.setPreviewSurface(this.cameraPreview.previewSurface);
            CameraHelper.startPreview();
            // A preview that reports a height or width of 0 (not measured yet) falls back to the
            // screen size for that dimension.
            this.previewHeight = this.cameraPreview.getHeight();
            if (this.previewHeight == 0) {
                this.previewHeight = this.screenHeight;
            }
            this.previewWidth = this.cameraPreview.getWidth();
            if (this.previewWidth == 0) {
                this.previewWidth = this.screenWidth;
            }
        }
    }

    @Override
    public final void onCameraClosed() {
        this.cameraReady = false;
    }

    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            // Needs an attached activity, since getActivity() is used without a null check.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected final void initListeners(View view) {
        int screenWidth = this.displayMetrics.widthPixels;
        // The focus area takes the full screen width and a 720:1280 height: a 1080 px wide screen
        // gives 1080 * 1280 / 720 = 1920 px.
        int screenHeight = (this.displayMetrics.widthPixels * 1280) / 720;
        this.cameraPreview = (CameraPreview) view.findViewById(R.id.aw);
        // The surface buffer is fixed at 720x1280. The preview's size fields are rewritten and a
        // new layout pass is requested only when they differ.
        this.cameraPreview.getHolder().setFixedSize(720, 1280);
        if (this.cameraPreview.previewWidth != 720 || this.cameraPreview.previewHeight != 1280) {
            this.cameraPreview.previewWidth = 720;
            this.cameraPreview.previewHeight = 1280;
            this.cameraPreview.requestLayout();
        }
        View focusArea = view.findViewById(R.id.au);
        focusArea.setOnClickListener(this);
        ViewGroup.LayoutParams params = focusArea.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight;
        focusArea.setLayoutParams(params);
        this.switchCameraButton = (ImageView) view.findViewById(R.id.ax);
        this.switchCameraButton.setOnClickListener(this);
        this.flashButton = (ImageView) view.findViewById(R.id.at);
        this.flashButton.setOnClickListener(this);
        ShapeBuilder.create().addStateDrawable(getContext(), R.drawable.db).addStateDrawable(getContext(), R.drawable.dc).into(this.flashButton);
        this.captureButton = (ImageView) view.findViewById(R.id.ar);
        ShapeBuilder.ShapeConfig shapeConfig = ShapeBuilder.newConfig();
        shapeConfig.shape = GradientDrawable.OVAL;
        // The capture button is drawn as a white oval with a thin dark outline.
        shapeConfig.solidColor("#ffffff").stroke(getActivity(), DisplayUtil.dpToPx(getActivity(), 0.95f), "#3c3c3d").into(this.captureButton);
        this.captureButton.setOnClickListener(this);
        this.panelToggle = (ImageView) view.findViewById(R.id.as);
        this.panelToggle.setOnClickListener(this);
        ShapeBuilder.create().addStateDrawable(getContext(), R.drawable.da).addStateDrawable(getContext(), R.drawable.da).into(this.panelToggle);
        this.albumButton = (CircleImageView) view.findViewById(R.id.av);
        this.albumButton.setOnClickListener(this);
        this.filterRecycler = (RecyclerView) view.findViewById(R.id.fk);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.filterRecycler.setLayoutManager(layoutManager);
        // A horizontal strip with 12 dp spacing; setItemAnimator(null) turns off item animations
        // for selection changes.
        this.filterRecycler.addItemDecoration(new GridSpacingDecoration(DisplayUtil.dpToPx(getActivity(), 12.0f), 0));
        this.filterRecycler.setItemAnimator(null);
        this.adjustPanel = view.findViewById(R.id.ik);
        this.intensityContainer = view.findViewById(R.id.im);
        this.intensityBar = (SeekBar) view.findViewById(R.id.g_);
        // User changes are first passed to intensityHandler. Then the thumb is swapped (inactive
        // at 0) and the selected filter's intensity is set to progress / 100, so 65 gives 0.65.
        // The live preview is updated only for user changes while a filter is applied.
        this.intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                FilterCameraFragment.this.intensityHandler.startTracking(seekBar);
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                FilterCameraFragment.this.intensityHandler.stopTracking();
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    FilterCameraFragment.this.intensityHandler.handleProgress(seekBar, progress);
                }
                if (progress == 0) {
                    FilterCameraFragment.this.intensityBar.setThumb(FilterCameraFragment.this.thumbInactive);
                } else {
                    FilterCameraFragment.this.intensityBar.setThumb(FilterCameraFragment.this.thumbActive);
                }
                if (FilterCameraFragment.this.selectedFilter != null) {
                    float intensity = seekBar.getProgress() / 100.0f;
                    FilterCameraFragment.this.selectedFilter.setIntensity(intensity);
                    if (fromUser && FilterCameraFragment.this.filterData != null) {
                        FilterCameraFragment.this.cameraPreview.setIntensity(intensity);
                    }
                }
            }
        });
        // Created after the listener is attached; the listener uses it only inside touch and
        // progress callbacks, which run later.
        this.intensityHandler = new IntensityHandler();
    }

    @Override
    protected final void initView() {
        this.filterList = ResourceLoader.loadFilters(getActivity());
        // The list's first entry is selected at start while filterData is still null, so the
        // preview starts unfiltered, with a beautify intensity of 20.
        this.selectedFilter = this.filterList.get(0);
        this.adjustmentData = new AdjustmentData();
        this.adjustmentData.setBeatifyIntensity(20.0f);
        this.cameraPreview.applyFilter(this.filterData, this.adjustmentData);
        this.filterAdapter = new FilterAdapter(getActivity());
        this.filterAdapter.listener = new FilterAdapter.FilterClickListener() {
            @Override
            public final void onFilterSelected(FilterBean filter, int position) {
                // Position 0 or id -1 clears the filter. Any other entry is turned into FilterInfo
                // and its data is loaded from the "filters" location.
                if (position == 0 || filter.getId() == -1) {
                    FilterCameraFragment.this.filterData = null;
                } else {
                    FilterInfo info = ResourceLoader.toFilterInfo(filter);
                    FilterCameraFragment.this.filterData = FilterDataLoader.load(FilterCameraFragment.this.getActivity(), "filters", info);
                }
                FilterCameraFragment.this.cameraPreview.applyFilter(FilterCameraFragment.this.filterData, FilterCameraFragment.this.adjustmentData);
                FilterCameraFragment.this.selectedFilter = filter;
                // Restores the bar from the filter's stored intensity, so 0.8 gives 80. The
                // progress callback then writes progress / 100 back, so 0.555 is truncated to 55
                // and returns as 0.55. fromUser is false, so the preview is not touched.
                FilterCameraFragment.this.intensityBar.setProgress((int) (filter.getIntensity() * 100));
                FilterCameraFragment.this.setIntensityVisible(false);
            }

            @Override
            public final void onFilterReselected(FilterBean filter, int tapCount) {
                // The adapter counts the taps on the selected item, so each re-tap of a real
                // filter toggles the intensity slider: shown on even counts, hidden on odd ones.
                if (tapCount % 2 != 0 || filter.getId() == -1) {
                    FilterCameraFragment.this.setIntensityVisible(false);
                } else {
                    FilterCameraFragment.this.setIntensityVisible(true);
                }
            }
        };
        this.filterRecycler.setAdapter(this.filterAdapter);
        // The list is passed after the adapter is attached to the strip.
        this.filterAdapter.setFilters(this.filterList);
        this.thumbActive = ThemeUtil.getDrawable(getActivity(), R.drawable.d0);
        // Bounds are set to the intrinsic size so the drawables show at their natural size when
        // passed to setThumb.
        this.thumbActive.setBounds(new Rect(0, 0, this.thumbActive.getIntrinsicWidth(), this.thumbActive.getIntrinsicHeight()));
        this.thumbInactive = ThemeUtil.getDrawable(getActivity(), R.drawable.cz);
        this.thumbInactive.setBounds(new Rect(0, 0, this.thumbInactive.getIntrinsicWidth(), this.thumbInactive.getIntrinsicHeight()));
    }

    /**
     * Shows or hides the slider and its container together.
     */
    private void setIntensityVisible(final boolean visible) {
        if (visible) {
            this.intensityBar.setVisibility(View.VISIBLE);
            this.intensityContainer.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden with INVISIBLE, not GONE, so the layout keeps its space.
        this.intensityBar.setVisibility(View.INVISIBLE);
        this.intensityContainer.setVisibility(View.INVISIBLE);
    }
}
