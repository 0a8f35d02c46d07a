/*
 * Stand-in for MPAndroidChart's BarChart (com.github.PhilJay:MPAndroidChart, not served here):
 * a View that draws the bars of its BarData on a Canvas, with the left axis labels and the x axis
 * labels from their formatters, at most setVisibleXRangeMaximum bars at a time; a horizontal drag
 * scrolls them, and centerViewToAnimated moves the window at once (no animation). Only the members
 * the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws one bar data set as a scrollable window of bars. onDraw derives the y scale and a per-bar
 * slot width from the visible count, and onTouchEvent turns drag pixels into a new first visible x
 * through that slot width, so a drag before the first draw moves one x per pixel. Grid lines and
 * the legend are never drawn here, unlike MPAndroidChart.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float visibleRange = Float.MAX_VALUE;
    private float firstVisible;
    private float slotWidth = 1f;
    private float lastTouchX;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is ignored in this stub, whereas MPAndroidChart stores it and draws its
     * text.
     */
    public void setDescription(Description description) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /**
     * This and the next three settings are ignored here, while MPAndroidChart applies them; this
     * stub never highlights or zooms.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
        firstVisible = 0;
    }

    public BarData getData() {
        return data;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleRange = range;
        moveTo(firstVisible);
    }

    /**
     * Moves the window at once and ignores yValue, axis and duration, whereas MPAndroidChart
     * animates over duration.
     */
    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        moveTo(xValue - visibleCount() / 2f);
    }

    private List<BarEntry> entries() {
        return data == null ? null : data.getDataSet().getEntries();
    }

    private int visibleCount() {
        int total = entries() == null ? 1 : Math.max(1, entries().size());
        return (int) Math.max(1, Math.min(visibleRange, total));
    }

    private void moveTo(float first) {
        int total = entries() == null ? 0 : entries().size();
        firstVisible = Math.max(0, Math.min(first, total - visibleCount()));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries() == null)
            return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveTo(firstVisible + (lastTouchX - event.getX()) / slotWidth);
            lastTouchX = event.getX();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
        List<BarEntry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        BarDataSet set = data.getDataSet();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (BarEntry e : entries) {
            min = Math.min(min, e.getY());
            max = Math.max(max, e.getY());
        }
        min = Math.min(min, 0f);
        float step = 1f;
        while ((max - min) / step > 5)
            step *= 2;
        max = min + step * Math.max(1, (float) Math.ceil((max - min) / step));

        float text = paint.getTextSize();
        float labelWidth = paint.measureText(axisLeft.getLabel(max));
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth + 6 * dp : 0);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth + 6 * dp : 0);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = getPaddingTop() + text + (xAxis.isEnabled() && !xBottom ? text + 4 * dp : 0);
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() && xBottom ? text + 6 * dp : text / 2);

        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v = min; v <= max + step / 2; v += step) {
            float y = bottom - (v - min) / (max - min) * (bottom - top);
            if (axisLeft.isEnabled())
                canvas.drawText(axisLeft.getLabel(v), left - 4 * dp, y + text / 3, paint);
            if (axisRight.isEnabled())
                canvas.drawText(axisRight.getLabel(v), getWidth() - getPaddingRight(), y + text / 3, paint);
        }
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled())
            canvas.drawLine(left, top, left, bottom, paint);

        slotWidth = (right - left) / visibleCount();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float cx = left + (e.getX() - firstVisible + 0.5f) * slotWidth;
            float half = slotWidth * data.getBarWidth() / 2;
            float y = bottom - (e.getY() - min) / (max - min) * (bottom - top);
            paint.setColor(set.getColor(i));
            canvas.drawRect(cx - half, y, cx + half, bottom, paint);
            paint.setColor(Color.DKGRAY);
            if (data.isDrawValuesEnabled())
                canvas.drawText(String.valueOf(e.getY()), cx, y - 2 * dp, paint);
            if (xAxis.isEnabled())
                canvas.drawText(xAxis.getLabel(e.getX()), cx, xBottom ? bottom + text + 3 * dp : top - 3 * dp, paint);
        }
        canvas.restore();
    }
}
