/*
 * Paints the source through a clamped BitmapShader onto a same-sized ARGB_8888 bitmap, taken from
 * Glide's BitmapPool or newly made. Only a shape inset by the margin, with its top corners
 * rounded, is drawn, so nothing outside it is painted. getId folds radius, margin and corner type
 * into the cache key.
 */
package com.evvivan.vika.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the chosen corners of a picture with the given radius, inside
 * a transparent margin, both in pixels.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // The output matches the source size, not outWidth and outHeight; a new bitmap is made
        // only when the pool has none of that size and config.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float right = width - margin;
        float bottom = height - margin;
        // TOP: a rounded strip along the top edge, the rest drawn square below it.
        canvas.drawRoundRect(new RectF(margin, margin, right, Math.min(margin + radius * 2, bottom)), radius, radius, paint);
        // Starts one radius below the top inset and overlaps the lower half of the rounded strip,
        // which squares off its bottom corners. Example: height 100, margin 4 and radius 10 give a
        // rounded strip from y 4 to 24 and this rectangle from 14 to 96.
        canvas.drawRect(new RectF(margin, Math.min(margin + radius, bottom), right, bottom), paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // Different settings give different ids, so Glide caches their results apart.
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
