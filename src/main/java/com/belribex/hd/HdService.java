/*
 * Runs HD save jobs on one background HandlerThread, so jobs queued by render run one at a time in
 * the order they arrive. render packs the canvas, filter, adjustments and effects into a start
 * Intent. onStartCommand posts a task that unpacks them, calls renderJob, sends the returned path
 * back in a Message under the key path, then calls stopSelf with that job's startId. renderJob
 * decodes the first image within maxDimension, reloads the filter bitmaps, applies PixelFilter,
 * draws sticker layers and writes the JPEG.
 */
package com.belribex.hd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.belribex.anycam.BitmapOptionsUtils;
import com.belribex.anycam.FilterDataLoader;
import com.belribex.camera.PixelFilter;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.RainbowData;
import com.belribex.entity.SubHdCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders an edit at full quality in its own process and writes it as a JPEG. The job comes as data
 * (the bitmaps replaced by paths); the written path goes back to the caller's Messenger.
 */
public class HdService extends Service {
    private HandlerThread workerThread;
    private Handler worker;

    /**
     * Binding keeps the service's process alive while the caller waits; if the process dies the
     * caller hears it through onServiceDisconnected.
     */
    public static void bind(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        context.bindService(new Intent(context, HdService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * replyTo must not be null, as the worker sends to it without a check. The three objects
     * travel as Serializable extras, so the service works on copies, and the filter's transient
     * bitmaps arrive null.
     */
    public static void render(Context context, Messenger replyTo, HdCanvas canvas, FilterData filterData,
                              AdjustmentData adjustmentData, String effects) {
        Intent intent = new Intent(context, HdService.class);
        intent.putExtra("replyTo", replyTo);
        intent.putExtra("canvas", canvas);
        intent.putExtra("filter", filterData);
        intent.putExtra("adjustment", adjustmentData);
        intent.putExtra("effects", effects);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.workerThread = new HandlerThread("HdService");
        this.workerThread.start();
        this.worker = new Handler(this.workerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so decoding, filtering and compressing a
        // full-size photo are posted to the worker instead.
        this.worker.post(new Runnable() {
            @Override
            public void run() {
                Messenger replyTo = intent.getParcelableExtra("replyTo");
                String path = HdService.this.renderJob((HdCanvas) intent.getSerializableExtra("canvas"),
                        (FilterData) intent.getSerializableExtra("filter"),
                        (AdjustmentData) intent.getSerializableExtra("adjustment"),
                        intent.getStringExtra("effects"));
                Message reply = Message.obtain();
                Bundle data = new Bundle();
                data.putString("path", path);
                reply.setData(data);
                try {
                    replyTo.send(reply);
                } catch (RemoteException e) {
                    // The editor is gone; the file is written all the same
                }
                // stopSelf(startId) stops the service only when startId is the latest start, so
                // with several jobs queued the service keeps running until the last one is done.
                HdService.this.stopSelf(startId);
            }
        });
        // If the process is killed, the system does not restart the service to redeliver the job.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.workerThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Needs at least one entry in subHdList; filter may be null, which leaves intensity at 1.
     */
    String renderJob(HdCanvas canvas, FilterData filter, AdjustmentData adjustment, String effects) {
        SubHdCanvas photo = canvas.getSubHdList().get(0);
        Bitmap source = decodeBounded(photo.getImagePath(), canvas.getMaxDimension());
        float intensity = 1.0F;
        if (filter != null) {
            if (filter.getLutImagePath() != null) {
                // The paths were set in place of the transient bitmaps, so the images are loaded
                // from assets again here.
                filter.setLutImage(this.loadFilterImage(filter.getLutImagePath()));
            }
            if (filter.getBlendImagePath() != null) {
                filter.setBlendImage(this.loadFilterImage(filter.getBlendImagePath()));
            }
            intensity = filter.getIntensity();
        }
        Bitmap result = PixelFilter.apply(source, filter, adjustment, intensity, effects);
        // source is recycled right after apply, so apply must return a different bitmap.
        source.recycle();

        // Stickers are drawn only when effects is null or contains rainbow; any other effects
        // string skips them.
        if (filter != null && filter.getRainbow() != null && (effects == null || effects.contains("rainbow"))) {
            Canvas output = new Canvas(result);
            for (RainbowData layer : filter.getRainbow()) {
                Bitmap sticker = BitmapFactory.decodeFile(layer.getSticker());
                // The layer was placed on the on-screen photo; drawRainbow scales it to the output size
                PixelFilter.drawRainbow(output, sticker, layer, layer.getIntensity());
                sticker.recycle();
            }
        }

        File file = new File(canvas.getOutputPath());
        // The result of mkdirs is not checked; if the folder is still missing, opening the stream
        // fails and the catch below reports it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // Thrown on the worker thread, this ends the task before the reply is sent and before
            // stopSelf is called.
            throw new RuntimeException("Cannot write " + file, e);
        }
        result.recycle();
        return file.getAbsolutePath();
    }

    /**
     * Decodes the photo so that its longer side is at most maxDimension: subsampled by powers of two
     * while that stays above the limit, then scaled down to it exactly.
     */
    static Bitmap decodeBounded(String path, int maxDimension) {
        BitmapFactory.Options options = BitmapOptionsUtils.decodeBounds(path);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a 4000 px side with maxDimension 1080 goes to sampleSize 2 (4000 / 2 = 2000 >=
        // 1080) and stops before 4, since 4000 / 4 = 1000; the 2000 px decode is then scaled by
        // 0.54 to 1080.
        while (longer / (sampleSize * 2) >= maxDimension) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxDimension) {
            return bitmap;
        }
        float scale = (float) maxDimension / longer;
        // Both sides use the same scale, so the aspect ratio holds up to rounding; true asks for
        // filtered scaling.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        bitmap.recycle();
        return scaled;
    }

    private Bitmap loadFilterImage(String assetPath) {
        return FilterDataLoader.loadImage(this, assetPath);
    }
}
