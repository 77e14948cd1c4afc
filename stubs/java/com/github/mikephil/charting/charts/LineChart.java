// Stand-in for MPAndroidChart's LineChart: a plain view that draws each data set as a line with circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * X labels come from the x axis formatter at whole x values; the y axis runs from its minimum
 * (or the data's) to the largest value, labelled on the left and/or right when those axes are on.
 * There are no gestures, so the touch settings are only kept.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The description is kept but never drawn here, whereas MPAndroidChart draws its text in a
     * corner of the chart when it is enabled.
     */
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this view stays blank, unlike MPAndroidChart, which shows a no-data
        // message.
        if (data == null) return;

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        // Only the left axis minimum is read, and both y axes share one range; MPAndroidChart
        // scales the left and right axes separately.
        if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        if (yMax <= yMin) yMax = yMin + 1;
        if (xMax <= xMin) xMax = xMin + 1;

        float pad = 8 * density, labelWidth = paint.measureText(label(yMax)) + pad;
        RectF plot = new RectF(getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth : pad), getPaddingTop() + pad,
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth : pad),
                getHeight() - getPaddingBottom() - paint.getTextSize() - 2 * pad);
        if (plot.width() <= 0 || plot.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(plot, paint);
        }

        // Axes: labels at the bottom, middle and top of the y range, x labels at whole values, about six.
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(density);
        // Each y axis gets just three labels here, while MPAndroidChart chooses a label count and
        // rounded intervals.
        float[] yValues = {yMin, (yMin + yMax) / 2, yMax};
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            boolean left = axis == axisLeft;
            float lineX = left ? plot.left : plot.right;
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (float v : yValues) {
                float y = toY(v, yMin, yMax, plot);
                canvas.drawText(label(v), left ? lineX - pad / 2 : lineX + pad / 2, y + paint.getTextSize() / 3, paint);
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axis.isDrawAxisLineEnabled()) canvas.drawLine(lineX, plot.top, lineX, plot.bottom, paint);
        }
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            float step = (float) Math.max(1, Math.ceil((xMax - xMin) / 6));
            for (float v = (float) Math.ceil(xMin); v <= xMax; v += step) {
                float x = toX(v, xMin, xMax, plot);
                canvas.drawText(xAxis.getLabel(v), x, plot.bottom + pad + paint.getTextSize(), paint);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(plot, paint);
        }

        // No legend is drawn, unlike MPAndroidChart, which shows one from the data set labels by
        // default.
        for (ILineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                if (previous != null) {
                    canvas.drawLine(toX(previous.getX(), xMin, xMax, plot), toY(previous.getY(), yMin, yMax, plot),
                            toX(e.getX(), xMin, xMax, plot), toY(e.getY(), yMin, yMax, plot), paint);
                }
                previous = e;
            }
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                float x = toX(e.getX(), xMin, xMax, plot), y = toY(e.getY(), yMin, yMax, plot);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
            }
        }
    }

    private static float toX(float x, float min, float max, RectF plot) {
        return plot.left + (x - min) / (max - min) * plot.width();
    }

    private static float toY(float y, float min, float max, RectF plot) {
        return plot.bottom - (y - min) / (max - min) * plot.height();
    }

    private static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
