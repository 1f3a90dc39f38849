package com.belribex.anycam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belribex.camera.PixelFilter;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.RainbowData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Renders the editor's preview: the photo through the filter and the adjustments, then the sticker
 * layers where their RainbowData place them, each at its intensity. Every change asks for a new
 * render, which runs on a worker thread (or on the caller's, when not async) and is handed to the
 * callback. While paused the renders wait for resume().
 */
public class FilterRenderer2 {
    private final Bitmap photo;
    private final boolean async;
    private final String effects;
    /**
     * One thread, so renders never overlap and run in order; a daemon thread does not keep the
     * process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FilterRenderer2");
            thread.setDaemon(true);
            return thread;
        }
    });
    private RendererCallback callback;
    private FilterData filterData;
    private AdjustmentData adjustmentData;
    private List<Bitmap> stickers = new ArrayList<>();
    private List<RainbowData> rainbow = new ArrayList<>();
    /**
     * Starts paused: nothing renders until the first resume.
     */
    private boolean paused = true;
    private boolean renderPending;

    public interface RendererCallback {
        void onRendered(Bitmap bitmap);
    }

    public FilterRenderer2(Activity activity, Bitmap photo, boolean async, String effects) {
        this.photo = photo;
        this.async = async;
        this.effects = effects;
    }

    public void setRendererCallback(RendererCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps its own copy of the filter with the images it was handed: the editor's save swaps them
     * for asset paths on its FilterData, which is handed again on later adjustments.
     */
    public synchronized void setFilter(FilterData filterData, AdjustmentData adjustmentData) {
        FilterData kept = this.filterData;
        try {
            // A copy, so later changes to the caller's object do not reach a render in progress.
            this.filterData = filterData != null ? filterData.copy() : null;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // Only when the new copy has neither image do the kept images carry over; a filter with
        // its own images replaces both.
        if (kept != null && this.filterData != null && this.filterData.getLutImage() == null && this.filterData.getBlendImage() == null) {
            this.filterData.setLutImage(kept.getLutImage());
            this.filterData.setBlendImage(kept.getBlendImage());
        }
        this.adjustmentData = adjustmentData;
        this.requestRender();
    }

    /**
     * The sticker layers, bitmaps and their RainbowData in the same order.
     */
    public synchronized void setSticker(List<Bitmap> stickers, List<RainbowData> rainbow) {
        // Copies of the lists, so they change only through setSticker.
        this.stickers = new ArrayList<>(stickers);
        this.rainbow = new ArrayList<>(rainbow);
        this.requestRender();
    }

    public synchronized void setStickerIntensity(float intensity, int index) {
        if (index < this.rainbow.size()) {
            // The list is a copy but its RainbowData are the caller's, so their intensity changes
            // too. An index past the end is ignored.
            this.rainbow.get(index).setIntensity(intensity);
            this.requestRender();
        }
    }

    public synchronized void resume() {
        this.paused = false;
        this.requestRender();
    }

    public synchronized void pause() {
        this.paused = true;
    }

    public synchronized void release() {
        this.paused = true;
        this.callback = null;
        // Interrupts a render in progress and drops a waiting one; requestRender checks isShutdown
        // and asks for no more.
        this.worker.shutdownNow();
    }

    // Asks for one render; asks made while one is waiting are served by that one, which reads the
    // state when it starts.
    private void requestRender() {
        // renderPending is cleared when a render starts, so a change during a render asks for one
        // more.
        if (this.paused || this.renderPending || this.worker.isShutdown()) {
            return;
        }
        this.renderPending = true;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                FilterRenderer2.this.render();
            }
        };
        if (this.async) {
            this.worker.execute(task);
        } else {
            // Runs on the caller's thread while it holds the lock, and the callback is called on
            // that thread too.
            task.run();
        }
    }

    private void render() {
        FilterData filterData;
        AdjustmentData adjustmentData;
        List<Bitmap> stickers;
        List<RainbowData> rainbow;
        float[] intensities;
        // The state is read under the lock and the rendering runs outside it, so the setters do
        // not wait for a render.
        synchronized (this) {
            this.renderPending = false;
            filterData = this.filterData;
            adjustmentData = this.adjustmentData;
            stickers = this.stickers;
            rainbow = this.rainbow;
            // Intensities are copied because setStickerIntensity can change the RainbowData while
            // this render runs.
            intensities = new float[rainbow.size()];
            for (int i = 0; i < intensities.length; i++) {
                intensities[i] = rainbow.get(i).getIntensity();
            }
        }
        float intensity = filterData != null ? filterData.getIntensity() : 1.0F;
        // The sticker layers are drawn here from the bitmaps in memory, not by PixelFilter from files
        String imageEffects = this.effects.replace("|rainbow", "").replace("rainbow", "");
        Bitmap result = PixelFilter.apply(this.photo, filterData, adjustmentData, intensity, imageEffects);
        if (this.effects.contains("rainbow")) {
            Canvas canvas = new Canvas(result);
            // Bounded by both lists, so extra entries in either one are skipped.
            for (int i = 0; i < stickers.size() && i < rainbow.size(); i++) {
                PixelFilter.drawRainbow(canvas, stickers.get(i), rainbow.get(i), intensities[i]);
            }
        }
        RendererCallback callback;
        synchronized (this) {
            // Read under the lock: after release the callback is null and the result is dropped.
            callback = this.callback;
        }
        if (callback != null) {
            callback.onRendered(result);
        }
    }
}
