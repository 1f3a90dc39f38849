package com.belribex.anycam;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Camera screen with live filter preview, a capture button, flash and camera switching, and a
 * panel for picking a filter and its intensity.
 */
public class FilterCameraFragment extends BaseFragment implements View.OnClickListener, CameraHelper.CameraHelperListener {
    String capturedImagePath;
    CameraPreview cameraPreview;
    FilterBean selectedFilter;
    boolean isFrontCamera;
    private boolean cameraReady;
    private int flashMode;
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
    private Drawable thumbActive;
    private Drawable thumbInactive;
    private IntensityHandler intensityHandler;
    private FilterData filterData;
    private AdjustmentData adjustmentData;

    @Override // com.belribex.anycam.BaseFragment
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.ax, container, false);
        this.displayMetrics = getResources().getDisplayMetrics();
        initListeners(view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is kept on only while the fragment is resumed.
        setKeepScreenOn(true);
        if (this.cameraPreview != null) {
            this.cameraPreview.onResume();
            // The filter is applied again on resume because onPause clears it with nulls.
            this.cameraPreview.applyFilter(this.filterData, this.adjustmentData);
            // A cameraId of -1 means none has been chosen yet, so camera 0 is used.
            this.cameraPreview.startPreview(this.cameraPreview.cameraId == -1 ? 0 : this.cameraPreview.cameraId, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setKeepScreenOn(false);
        if (this.cameraPreview != null) {
            this.cameraPreview.onPause();
            this.cameraPreview.applyFilter(null, null);
            // Rendering stays on only while no photo has been captured.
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

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ar:
                // Taps within 2000 ms of the last accepted one are ignored, so a burst of taps
                // yields one capture.
                if (System.currentTimeMillis() - this.lastCaptureTime >= 2000) {
                    this.lastCaptureTime = System.currentTimeMillis();
                    // The callback is installed first, and only then is pictureTaken cleared, so
                    // the next frame reaches this callback.
                    this.cameraPreview.pictureCallback = new CameraPreview.PictureCallback() {
                        @Override // com.belribex.camera.CameraPreview.PictureCallback
                        public final void onPictureTaken(Bitmap origin) {
                            String saveDirPath = StorageUtil.getCaptureDir(getActivity()).getAbsolutePath() + "/capture";
                            try {
                                FileUtils.ensureDirectory(saveDirPath);
                            } catch (IOException e) {
                            }
                            // The result is dropped if the activity is gone or finishing, because
                            // starting the next screen needs a live activity.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Bitmap croppedSquare = null;
                                if (origin.getWidth() != origin.getHeight()) {
                                    int squareEdge = origin.getWidth();
                                    // The crop is the full width and three quarters of the height,
                                    // starting at the top left; a 1080x1920 frame gives 1080x1440.
                                    int rectHeight = origin.getHeight() * 3 / 4;
                                    if (origin != null) {
                                        int originWidth = origin.getWidth();
                                        int originHeight = origin.getHeight();
                                        int startX = 0;
                                        int startY = 0;
                                        int targetEdge = squareEdge;
                                        int targetHeight = rectHeight;
                                        // targetEdge starts equal to the width, so this scaling
                                        // branch never runs.
                                        if (originWidth != targetEdge) {
                                            float scale = (float) originWidth / targetEdge;
                                            startY = (int) (scale * 0.0f);
                                            targetEdge = (int) (targetEdge * scale);
                                            targetHeight = (int) (targetHeight * scale);
                                        }
                                        if (startY + targetEdge > originWidth) {
                                            if (originWidth > targetEdge) {
                                                startY = originWidth - targetEdge;
                                            } else {
                                                targetEdge = originWidth;
                                                startY = 0;
                                            }
                                        }
                                        // If the height would overrun the bitmap, it is clamped to
                                        // the bitmap height.
                                        if (startX + targetHeight > originHeight) {
                                            if (originHeight > targetHeight) {
                                                startX = originHeight - targetHeight;
                                            } else {
                                                targetHeight = originHeight;
                                            }
                                        }
                                        croppedSquare = Bitmap.createBitmap(origin, startY, startX, targetEdge, targetHeight, null, false);
                                    }
                                } else {
                                    croppedSquare = origin;
                                }
                                FilterCameraFragment fragment = FilterCameraFragment.this;
                                fragment.capturedImagePath = CameraPreview.saveBitmap(saveDirPath, croppedSquare);
                                // -1 marks "no filter selected"; the filter event is logged only
                                // when a filter is present.
                                int i = FilterCameraFragment.this.selectedFilter != null ? FilterCameraFragment.this.selectedFilter.getId() : -1;
                                CutpasteActivity.start(getActivity(), FilterCameraFragment.this.capturedImagePath, FilterCameraFragment.this.selectedFilter);
                                String str = "camera_pic_finish";
                                String str2 = FilterCameraFragment.this.isFrontCamera ? "前置拍照" : "后置拍照";
                                SafeInvoker.invokeSafely(getActivity(), str, str2);
                                if (FilterCameraFragment.this.selectedFilter != null && i != -1) {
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
                // The toggle's image level records the panel state: 0 means collapsed, and a tap
                // expands it.
                boolean expand = this.panelToggle.getDrawable().getLevel() == 0;
                this.panelToggle.setImageLevel(expand ? 1 : 0);
                ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams) this.adjustPanel.getLayoutParams();
                ConstraintLayout.LayoutParams captureParams = (ConstraintLayout.LayoutParams) this.captureButton.getLayoutParams();
                // Expanding shrinks the panel to 82.5 dp and the capture button to 60.5 dp and
                // shows the filter list; collapsing restores 160 dp and 78 dp and also hides the
                // intensity slider.
                if (expand) {
                    panelParams.height = DisplayUtil.dpToPx(getActivity(), 82.5f);
                    captureParams.width = DisplayUtil.dpToPx(getActivity(), 60.5f);
                    captureParams.height = DisplayUtil.dpToPx(getActivity(), 60.5f);
                    this.filterRecycler.setVisibility(0);
                } else {
                    panelParams.height = DisplayUtil.dpToPx(getActivity(), 160.0f);
                    captureParams.width = DisplayUtil.dpToPx(getActivity(), 78.0f);
                    captureParams.height = DisplayUtil.dpToPx(getActivity(), 78.0f);
                    this.filterRecycler.setVisibility(4);
                    setIntensityVisible(false);
                }
                // Only the panel params are set again; the capture button params are changed in
                // place.
                this.adjustPanel.setLayoutParams(panelParams);
                return;
            case R.id.at:
                if (this.cameraReady) {
                    // Flash flips between mode 0 (off) and mode 3; taps are ignored until the
                    // camera is ready.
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
                CameraHelper.setAutoFocusCallback(new Camera.AutoFocusCallback() {
                    @Override // android.hardware.Camera.AutoFocusCallback
                    public final void onAutoFocus(boolean focused, Camera camera) {
                    }
                });
                return;
            case R.id.av:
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

    private void setFlashMode(int mode) {
        // Ignored before the camera opens, so the flash icon never shows a mode the camera did not
        // get.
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

    @Override // com.belribex.anycam.CameraHelper.CameraHelperListener
    public final void onCameraOpened(boolean isFront) {
        this.cameraReady = true;
        // The camera is set up only while the fragment is attached and has a view.
        if (getActivity() != null && getView() != null) {
            CameraHelper.bindActivity(getActivity());
            CameraHelper.openCamera();
            CameraHelper.setParameters(CameraHelper.getParameters());
            CameraHelper.setFocusMode("auto");
            this.isFrontCamera = isFront;
            // The flash button is hidden for the front camera; flash is always reset to off on
            // open.
            if (this.isFrontCamera) {
                this.flashButton.setVisibility(8);
            } else {
                this.flashButton.setVisibility(0);
            }
            setFlashMode(0);
            CameraHelper.setPreviewSurface(this.cameraPreview.previewSurface);
            CameraHelper.startPreview();
            // Before layout the preview size can be 0, so the screen size is used instead.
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

    @Override // com.belribex.anycam.CameraHelper.CameraHelperListener
    public final void onCameraClosed() {
        this.cameraReady = false;
    }

    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            // Flag 128 is the window keep-screen-on flag.
            getActivity().getWindow().addFlags(128);
        } else {
            getActivity().getWindow().clearFlags(128);
        }
    }

    @Override // com.belribex.anycam.BaseFragment
    protected final void initListeners(View view) {
        int screenWidth = this.displayMetrics.widthPixels;
        // The height is fixed to a 16:9 portrait ratio of the screen width; a 1080 px width gives
        // 1920 px.
        int screenHeight = (this.displayMetrics.widthPixels * 1280) / 720;
        this.cameraPreview = (CameraPreview) view.findViewById(R.id.aw);
        // The surface buffer is fixed at 720x1280 whatever the screen size; layout is requested
        // only when the stored size changes.
        this.cameraPreview.getHolder().setFixedSize(720, 1280);
        CameraPreview cameraPreview = this.cameraPreview;
        if (cameraPreview.previewWidth != 720 || cameraPreview.previewHeight != 1280) {
            cameraPreview.previewWidth = 720;
            cameraPreview.previewHeight = 1280;
            cameraPreview.requestLayout();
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
        shapeConfig.shape = 1;
        shapeConfig.solidColor("#ffffff").stroke(getActivity(), DisplayUtil.dpToPx(getActivity(), 0.95f), "#3c3c3d").into(this.captureButton);
        this.captureButton.setOnClickListener(this);
        this.panelToggle = (ImageView) view.findViewById(R.id.as);
        this.panelToggle.setOnClickListener(this);
        ShapeBuilder.create().addStateDrawable(getContext(), R.drawable.da).addStateDrawable(getContext(), R.drawable.da).into(this.panelToggle);
        this.albumButton = (CircleImageView) view.findViewById(R.id.av);
        this.albumButton.setOnClickListener(this);
        this.filterRecycler = (RecyclerView) view.findViewById(R.id.fk);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(0);
        this.filterRecycler.setLayoutManager(layoutManager);
        this.filterRecycler.addItemDecoration(new GridSpacingDecoration(DisplayUtil.dpToPx(getActivity(), 12.0f), 0));
        this.filterRecycler.setItemAnimator(null);
        this.adjustPanel = view.findViewById(R.id.ik);
        this.intensityContainer = view.findViewById(R.id.im);
        this.intensityBar = (SeekBar) view.findViewById(R.id.g_);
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
                // At progress 0 the inactive thumb is shown, for both user and code changes.
                if (progress == 0) {
                    FilterCameraFragment.this.intensityBar.setThumb(FilterCameraFragment.this.thumbInactive);
                } else {
                    FilterCameraFragment.this.intensityBar.setThumb(FilterCameraFragment.this.thumbActive);
                }
                if (FilterCameraFragment.this.selectedFilter != null) {
                    // Progress 0 to 100 maps to intensity 0.0 to 1.0 and is kept on the selected
                    // filter; the preview updates only on a user drag with a loaded filter.
                    float intensity = seekBar.getProgress() / 100.0f;
                    FilterCameraFragment.this.selectedFilter.setIntensity(intensity);
                    if (fromUser && FilterCameraFragment.this.filterData != null) {
                        FilterCameraFragment.this.cameraPreview.setIntensity(intensity);
                    }
                }
            }
        });
        // The handler is created after the listener is attached; it is used only once tracking
        // starts.
        this.intensityHandler = new IntensityHandler();
    }

    @Override // com.belribex.anycam.BaseFragment
    protected final void initView() {
        this.filterList = ResourceLoader.loadFilters(getActivity());
        // The list must not be empty; the first entry is the default selection.
        this.selectedFilter = this.filterList.get(0);
        this.adjustmentData = new AdjustmentData();
        // Beautify starts at 20 even before any filter is chosen.
        this.adjustmentData.setBeatifyIntensity(20.0f);
        this.cameraPreview.applyFilter(this.filterData, this.adjustmentData);
        this.filterAdapter = new FilterAdapter(getActivity());
        this.filterAdapter.listener = new FilterAdapter.FilterClickListener() {
            @Override // com.belribex.anycam.FilterAdapter.FilterClickListener
            public final void onFilterSelected(FilterBean filter, int position) {
                // Position 0 or id -1 means no filter, so the preview gets null filter data.
                if (position == 0 || filter.getId() == -1) {
                    FilterCameraFragment.this.filterData = null;
                } else {
                    FilterInfo info = ResourceLoader.toFilterInfo(filter);
                    FilterCameraFragment filterCameraFragment = FilterCameraFragment.this;
                    filterCameraFragment.filterData = FilterDataLoader.load(FilterCameraFragment.this.getActivity(), "filters", info);
                }
                FilterCameraFragment.this.cameraPreview.applyFilter(FilterCameraFragment.this.filterData, FilterCameraFragment.this.adjustmentData);
                FilterCameraFragment.this.selectedFilter = filter;
                // The slider is restored from the filter's stored intensity; 0.75 gives 75.
                FilterCameraFragment.this.intensityBar.setProgress((int) (filter.getIntensity() * 100));
                FilterCameraFragment.this.setIntensityVisible(false);
            }

            @Override // com.belribex.anycam.FilterAdapter.FilterClickListener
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
        this.filterAdapter.setFilters(this.filterList);
        this.thumbActive = ThemeUtil.getDrawable(getActivity(), R.drawable.d0);
        Drawable drawable = this.thumbActive;
        // Thumbs get explicit bounds so setThumb can swap them without the thumb collapsing to
        // zero size.
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        this.thumbInactive = ThemeUtil.getDrawable(getActivity(), R.drawable.cz);
        Drawable drawable2 = this.thumbInactive;
        drawable2.setBounds(new Rect(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight()));
    }

    private void setIntensityVisible(final boolean visible) {
        if (visible) {
            this.intensityBar.setVisibility(0);
            this.intensityContainer.setVisibility(0);
            return;
        }
        // Hidden with INVISIBLE (4), not GONE, so the layout keeps its space.
        this.intensityBar.setVisibility(4);
        this.intensityContainer.setVisibility(4);
    }
}
