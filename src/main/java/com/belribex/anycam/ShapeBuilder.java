/*
 * Collects shape settings through chained setters and turns them into a GradientDrawable only when
 * applyTo or into is called, so the last value set for each property wins. buildShape reads all
 * the fields at that moment, while the level-list path in into ignores them. ShapeConfig and
 * ShapeBuilderConfig are subclasses whose short-named setters return their own type, so chains
 * started by newConfig or builder keep those setters available.
 */
package com.belribex.anycam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds GradientDrawable shapes for views, or a level list of drawables for an ImageView.
 * Colours are "#rrggbb" texts; a blank colour leaves that colour unset.
 */
public class ShapeBuilder {
    /** GradientDrawable shape: 0 rectangle, 1 oval. */
    public int shape;
    private String solidColor;
    private GradientDrawable.Orientation orientation;
    private String startColor;
    private String endColor;
    /**
     * Pixels, already converted by setCornerRadius; 0 leaves the corners square.
     */
    private float cornerRadius;
    /**
     * Pixels; package-private so ShapeConfig.stroke can store a raw pixel width without
     * conversion.
     */
    int strokeWidth;
    String strokeColor;
    private final List<Drawable> stateDrawables = new ArrayList<>();

    public static ShapeBuilder create() {
        return new ShapeBuilder();
    }

    public static ShapeBuilderConfig builder() {
        return new ShapeBuilderConfig();
    }

    public static ShapeConfig newConfig() {
        return new ShapeConfig();
    }

    public ShapeBuilder setSolidColor(String color) {
        this.solidColor = color;
        return this;
    }

    public ShapeBuilder setCornerRadius(Context context, float radiusDp) {
        // The radius is stored in pixels, so the context's density is applied at this call, not at
        // build time.
        this.cornerRadius = DisplayUtil.dpToPx(context, radiusDp);
        return this;
    }

    public ShapeBuilder setGradient(GradientDrawable.Orientation orientation, String startColor, String endColor) {
        this.orientation = orientation;
        this.startColor = startColor;
        this.endColor = endColor;
        return this;
    }

    public ShapeBuilder setStroke(Context context, float widthDp, String color) {
        this.strokeWidth = DisplayUtil.dpToPx(context, widthDp);
        this.strokeColor = color;
        return this;
    }

    /**
     * Adds the drawable for the next level: the first one added is level 0.
     */
    public ShapeBuilder addStateDrawable(Context context, int drawableRes) {
        this.stateDrawables.add(context.getDrawable(drawableRes));
        return this;
    }

    public void applyTo(View view) {
        view.setBackground(buildShape());
    }

    /**
     * Sets the level list of the added drawables as the image, or the shape when none was added.
     */
    public void into(ImageView imageView) {
        if (this.stateDrawables.isEmpty()) {
            imageView.setImageDrawable(buildShape());
            return;
        }
        LevelListDrawable levels = new LevelListDrawable();
        for (int i = 0; i < this.stateDrawables.size(); i++) {
            // Each drawable gets the one-level range [i, i], so setImageLevel(2) shows the third
            // one added, and a level outside 0 to size-1 matches none.
            levels.addLevel(i, i, this.stateDrawables.get(i));
        }
        imageView.setImageDrawable(levels);
    }

    private GradientDrawable buildShape() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(this.shape);
        if (!TextUtils.isEmpty(this.solidColor)) {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a bad
            // colour fails when the shape is built, not when it is set.
            drawable.setColor(Color.parseColor(this.solidColor));
        }
        // A gradient needs an orientation and both colours. When it is set, setColors takes over
        // from the solid colour above.
        if (this.orientation != null && !TextUtils.isEmpty(this.startColor) && !TextUtils.isEmpty(this.endColor)) {
            drawable.setOrientation(this.orientation);
            drawable.setColors(new int[]{Color.parseColor(this.startColor), Color.parseColor(this.endColor)});
        }
        drawable.setCornerRadius(this.cornerRadius);
        // Both a positive width and a colour are needed, so a 0 dp stroke draws no border.
        if (this.strokeWidth > 0 && !TextUtils.isEmpty(this.strokeColor)) {
            drawable.setStroke(this.strokeWidth, Color.parseColor(this.strokeColor));
        }
        return drawable;
    }

    public static class ShapeConfig extends ShapeBuilder {

        public ShapeConfig solidColor(String color) {
            setSolidColor(color);
            return this;
        }

        /**
         * Unlike setStroke, this uses widthPx as pixels, as given.
         */
        public ShapeConfig stroke(Context context, int widthPx, String color) {
            this.strokeWidth = widthPx;
            this.strokeColor = color;
            return this;
        }
    }

    public static class ShapeBuilderConfig extends ShapeBuilder {

        public ShapeBuilderConfig color(String color) {
            setSolidColor(color);
            return this;
        }

        public ShapeBuilderConfig radius(Context context, float radiusDp) {
            setCornerRadius(context, radiusDp);
            return this;
        }
    }
}
