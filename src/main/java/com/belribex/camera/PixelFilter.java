/*
 * Runs the per-pixel pipeline on a copy of the bitmap's pixels held in an int array. The steps are
 * the filter's LUT, its blend image, the colour adjustments, vignette, sharpen and beauty blur, in
 * that order. Each step changes the array in place, and the array is written into a new ARGB_8888
 * bitmap at the end. runs() checks each step against the parsed effects list, and every step keeps
 * the source alpha. drawLayer picks a BlendMode on Android Q and later and a PorterDuff mode
 * before that.
 */
package com.belribex.camera;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.RainbowData;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The one pixel routine of the camera preview, the editor and the HD save: LUT mixed by intensity,
 * blend image, adjustments. The effects string ("filter|brightness|...|rainbow") names the steps that
 * run; null runs them all. The rainbow (sticker) layers are drawn by the callers with drawRainbow.
 */
public final class PixelFilter {
    /**
     * applyLut reads a block this many pixels wide and high, so a smaller LUT bitmap makes
     * getPixels throw.
     */
    private static final int LUT_SIZE = 512;

    public static Bitmap apply(Bitmap src, FilterData filter, AdjustmentData adjustment, float intensity, String effects) {
        // The '|' is regex-escaped, so "filter|vignette" gives [filter, vignette]. A null string
        // leaves steps null, which runs() treats as every step.
        List<String> steps = effects == null ? null : Arrays.asList(effects.split("\\|"));
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (filter != null && runs(steps, "filter")) {
            if (filter.getLutImage() != null) {
                applyLut(pixels, filter.getLutImage(), intensity);
            }
            if (filter.getBlendImage() != null) {
                // The blend image is drawn through a Canvas, so the LUT result must be in out
                // first and is read back afterwards for the adjustment steps.
                out.setPixels(pixels, 0, width, 0, 0, width, height);
                // intensity doubles as the blend image's alpha, and the image is stretched over
                // the whole frame.
                drawLayer(new Canvas(out), filter.getBlendImage(), new RectF(0, 0, width, height), intensity, "normal");
                out.getPixels(pixels, 0, width, 0, 0, width, height);
            }
        }
        if (adjustment != null) {
            // A step missing from the list passes 0, which means no change; when all four are 0,
            // adjustColours skips its loop.
            adjustColours(pixels,
                    runs(steps, "brightness") ? adjustment.getBrightnessIntensity() : 0,
                    runs(steps, "contrast") ? adjustment.getContrastIntensity() : 0,
                    runs(steps, "saturation") ? adjustment.getSaturationIntensity() : 0,
                    runs(steps, "temperature") ? adjustment.getTemperatureIntensity() : 0);
            if (runs(steps, "vignette") && adjustment.getVignetteIntensity() > 0) {
                vignette(pixels, width, height, adjustment.getVignetteIntensity() / 100f);
            }
            // With amount -2s/100, mix gives pixel + 2s/100 * (pixel - blur). For example,
            // intensity 50, pixel 100 and blur 90 give 100 + (90 - 100) * (-1) = 110.
            if (runs(steps, "sharpen") && adjustment.getSharpenIntensity() > 0) {
                // Unsharp mask: the difference to a small blur is added back.
                mix(pixels, boxBlur(pixels, width, height, 1), -2f * adjustment.getSharpenIntensity() / 100f);
            }
            if (runs(steps, "beauty") && adjustment.getBeatifyIntensity() > 0) {
                // The radius grows with image size: 1080x1920 gives 1080/240 = 4, and a short side
                // under 480 gives 1. This blur starts from the already sharpened pixels.
                int radius = Math.max(1, Math.min(width, height) / 240);
                mix(pixels, boxBlur(pixels, width, height, radius), adjustment.getBeatifyIntensity() / 100f);
            }
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Draws a sticker layer where its RainbowData placed it on the on-screen canvas, scaled to this
     * canvas, in its blend mode.
     */
    public static void drawRainbow(Canvas canvas, Bitmap sticker, RainbowData layer, float alpha) {
        // Each axis is scaled by this canvas's size over the on-screen size. For example, a
        // 1080-wide screen and a 3240-wide photo give scaleX 3, so left 100 becomes 300.
        Point screen = layer.getCanvasDimension();
        float scaleX = (float) canvas.getWidth() / screen.x;
        float scaleY = (float) canvas.getHeight() / screen.y;
        RectF area = layer.getArea();
        RectF scaled = new RectF(area.left * scaleX, area.top * scaleY, area.right * scaleX, area.bottom * scaleY);
        drawLayer(canvas, sticker, scaled, alpha, layer.getBlendMode());
    }

    /**
     * Draws one layer into area at alpha (0 to 1). The blend mode is a BlendMode name in any case
     * ("multiply", "screen", ...); "normal" and unknown names draw the layer over.
     */
    public static void drawLayer(Canvas canvas, Bitmap layer, RectF area, float alpha, String blendMode) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Alpha 0.5 becomes Math.round(127.5) = 128.
        paint.setAlpha(Math.round(alpha * 255));
        // PorterDuff.Mode has fewer names than BlendMode, so a mode such as "color_burn" blends on
        // Q and later but draws over before Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            paint.setBlendMode(named(BlendMode.class, blendMode, BlendMode.SRC_OVER));
        } else {
            paint.setXfermode(new PorterDuffXfermode(named(PorterDuff.Mode.class, blendMode, PorterDuff.Mode.SRC_OVER)));
        }
        canvas.drawBitmap(layer, null, area, paint);
    }

    /**
     * Upper-casing with Locale.ROOT maps names the same way in every locale. Null, and names that
     * are not constants of the enum such as "normal", return the default.
     */
    private static <T extends Enum<T>> T named(Class<T> modes, String name, T normal) {
        if (name != null) {
            try {
                return Enum.valueOf(modes, name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // not a mode name: drawn over
            }
        }
        return normal;
    }

    private static boolean runs(List<String> steps, String step) {
        return steps == null || steps.contains(step);
    }

    /**
     * Adds 0.5 before truncating so the value rounds to the nearest integer, e.g. 254.6 gives 255;
     * anything below 0 or above 255 is pinned.
     */
    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) (value + 0.5f);
    }

    /**
     * The LUT is 8x8 tiles of 64x64: blue picks the tile, red the column and green the row in it.
     */
    private static void applyLut(int[] pixels, Bitmap lut, float intensity) {
        int[] table = new int[LUT_SIZE * LUT_SIZE];
        lut.getPixels(table, 0, LUT_SIZE, 0, 0, LUT_SIZE, LUT_SIZE);
        // This is a fixed-point weight out of 256: intensity 1 takes the LUT colour fully, and 0.5
        // gives 128, halfway.
        int mix = Math.round(intensity * 256);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            // Rounds 0..255 to one of 64 levels: 128 gives 8191/255 = 32, and 255 gives 63.
            int ri = (r * 63 + 127) / 255;
            int gi = (g * 63 + 127) / 255;
            int bi = (b * 63 + 127) / 255;
            // Blue 200 is level 49, which lies in tile row 6 and tile column 1, so the row is 6*64
            // + gi and the column is 1*64 + ri.
            int mapped = table[((bi >> 3) * 64 + gi) * LUT_SIZE + (bi & 7) * 64 + ri];
            // Each channel moves toward the mapped one by mix/256. For example, r 100, mapped 200
            // and mix 128 give 100 + (100*128 >> 8) = 150. The arithmetic shift floors negative
            // differences.
            r += ((((mapped >> 16) & 0xff) - r) * mix) >> 8;
            g += ((((mapped >> 8) & 0xff) - g) * mix) >> 8;
            b += (((mapped & 0xff) - b) * mix) >> 8;
            pixels[i] = (color & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static void adjustColours(int[] pixels, float brightness, float contrast, float saturation, float temperature) {
        if (brightness == 0 && contrast == 0 && saturation == 0 && temperature == 0) {
            return;
        }
        // Brightness 100 lifts every channel by 128. Contrast scales around 128, so -100 flattens
        // to grey 128. Saturation -100 collapses to grey. Temperature adds 0.3 per unit to red and
        // takes the same from blue.
        float offset = brightness * 1.28f;
        float contrastScale = 1f + contrast / 100f;
        float saturationScale = 1f + saturation / 100f;
        float warmth = temperature * 0.3f;
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // Nothing is clamped until the end, so an overshoot from brightness or contrast still
            // feeds the saturation step.
            float r = (((color >> 16) & 0xff) + offset - 128) * contrastScale + 128;
            float g = (((color >> 8) & 0xff) + offset - 128) * contrastScale + 128;
            float b = ((color & 0xff) + offset - 128) * contrastScale + 128;
            // Uses BT.601 luma weights as the grey that saturation scales away from or toward.
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = grey + (r - grey) * saturationScale + warmth;
            g = grey + (g - grey) * saturationScale;
            b = grey + (b - grey) * saturationScale - warmth;
            pixels[i] = (color & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
    }

    private static void vignette(int[] pixels, int width, int height, float strength) {
        float cx = width / 2f;
        float cy = height / 2f;
        for (int y = 0; y < height; y++) {
            // dx and dy run from about -1 to 1, measured at pixel centres.
            float dy = (y + 0.5f - cy) / cy;
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f - cx) / cx;
                // 1 in the centre, down to 1 - 0.8 * strength in the corners
                float factor = 1f - 0.4f * strength * (dx * dx + dy * dy);
                int i = y * width + x;
                int color = pixels[i];
                // Strength 1 at the middle of an edge (dx 1, dy 0) gives factor 0.6, so 200
                // becomes 120.
                pixels[i] = (color & 0xff000000) | (clamp(((color >> 16) & 0xff) * factor) << 16)
                        | (clamp(((color >> 8) & 0xff) * factor) << 8) | clamp((color & 0xff) * factor);
            }
        }
    }

    /**
     * pixels + (other - pixels) * amount, per colour channel.
     */
    private static void mix(int[] pixels, int[] other, float amount) {
        // An amount outside 0 to 1 extrapolates, and clamp keeps each channel in 0..255.
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int o = other[i];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            pixels[i] = (color & 0xff000000)
                    | (clamp(r + (((o >> 16) & 0xff) - r) * amount) << 16)
                    | (clamp(g + (((o >> 8) & 0xff) - g) * amount) << 8)
                    | clamp(b + ((o & 0xff) - b) * amount);
        }
    }

    /**
     * Blurs each row into rows, then each column of rows (step width) into a new result array. The
     * input stays unchanged, so the caller can mix it with the returned blur.
     */
    private static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, rows, y * width, 1, width, radius);
        }
        int[] result = new int[pixels.length];
        for (int x = 0; x < width; x++) {
            blurLine(rows, result, x, width, height, radius);
        }
        return result;
    }

    /**
     * Box blur of one line (start, step, length) with a sliding sum; edges repeat the end pixels.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        int window = 2 * radius + 1;
        int sumR = 0;
        int sumG = 0;
        int sumB = 0;
        // Fills the sum for the window centred on index 0. Clamped indices make the first pixel
        // count radius + 1 times.
        for (int k = -radius; k <= radius; k++) {
            int color = in[start + Math.min(Math.max(k, 0), length - 1) * step];
            sumR += (color >> 16) & 0xff;
            sumG += (color >> 8) & 0xff;
            sumB += color & 0xff;
        }
        // Each output is written before the window slides, adding the pixel at k + radius + 1 and
        // dropping the one at k - radius, both clamped. For radius 1 and [10, 20, 30], the sums
        // 40, 60 and 80 give 13, 20 and 26.
        for (int k = 0; k < length; k++) {
            int i = start + k * step;
            // Averages truncate, and the alpha is taken from the centre pixel, not averaged.
            out[i] = (in[i] & 0xff000000) | ((sumR / window) << 16) | ((sumG / window) << 8) | (sumB / window);
            int added = in[start + Math.min(k + radius + 1, length - 1) * step];
            int removed = in[start + Math.max(k - radius, 0) * step];
            sumR += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
            sumG += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
            sumB += (added & 0xff) - (removed & 0xff);
        }
    }
}
