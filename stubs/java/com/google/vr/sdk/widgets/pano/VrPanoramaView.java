// Stand-in for the Google VR SDK's VrPanoramaView: a plain view showing the middle of the loaded panorama, scaled to fill it; no 360 renderer.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VrPanoramaView extends View {

    /** How the picture is laid out; only the default, one mono picture, is known here. */
    public static class Options {
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private boolean renderingPaused, pureTouchTracking;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** With no head tracking here, the view does not turn anyway; the setting is kept. */
    public void setPureTouchTracking(boolean enabled) {
        pureTouchTracking = enabled;
    }

    public void pauseRendering() {
        renderingPaused = true;
    }

    public void resumeRendering() {
        renderingPaused = false;
        invalidate();
    }

    public void shutdown() {
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || renderingPaused || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int w = Math.round(getWidth() / scale), h = Math.round(getHeight() / scale);
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h), new Rect(0, 0, getWidth(), getHeight()), paint);
    }
}
