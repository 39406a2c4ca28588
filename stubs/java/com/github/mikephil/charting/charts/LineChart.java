// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served by any registry): a plain
// view that keeps the data it is given and draws it as lines with points, value labels, x labels, grid
// lines and a legend. No touch, drag or zoom: those settings are only kept.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws everything in one onDraw pass from the kept settings and reads the data sets afresh on
 * each draw. Unlike MPAndroidChart, it never draws the description, the right axis, x grid lines
 * or a grid background, whatever their settings.
 */
public class LineChart extends View {
    private static final int GRID_LINES = 5;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter mAxisFormatter = new DefaultValueFormatter(0);
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = 0xFFF7BD33;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    /** 0 to 1 while animateY runs; y values are drawn scaled by it. */
    private float mPhaseY = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Grows the lines up from the bottom over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            mPhaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** True when there is no data set with at least one point. */
    private boolean isEmpty() {
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                if (set.getValues() != null && !set.getValues().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (isEmpty()) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(sp(12));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // Ranges: x from the axis limits or the points, y from 0 (or below) to the highest point.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getValues() == null) {
                continue;
            }
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        xMin = mXAxis.getAxisMinimum(xMin);
        xMax = mXAxis.getAxisMaximum(xMax);
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        // The left axis's own minimum and maximum are never read, and no space is added above or
        // below the data. MPAndroidChart honours those limits and by default pads the y range
        // beyond the data.
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float left = px(32), right = getWidth() - px(8), top = px(8) + sp(mLegend.getTextSize()) * 1.5f;
        float bottom = getHeight() - px(6) - sp(mXAxis.getTextSize()) * 1.5f;
        float xScale = (right - left) / (xMax - xMin), yScale = (bottom - top) / (yMax - yMin);

        // Left axis grid lines with their values.
        if (mAxisLeft.isEnabled()) {
            mPaint.setTextSize(sp(mAxisLeft.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= GRID_LINES; i++) {
                float value = yMin + (yMax - yMin) * i / GRID_LINES;
                float y = bottom - (value - yMin) * yScale;
                if (mAxisLeft.isDrawGridLines()) {
                    mPaint.setColor(mAxisLeft.getGridColor());
                    mPaint.setStrokeWidth(1f);
                    float[] dash = mAxisLeft.getGridDash();
                    mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
                    canvas.drawLine(left, y, right, y, mPaint);
                    mPaint.setPathEffect(null);
                }
                mPaint.setColor(mAxisLeft.getTextColor());
                canvas.drawText(mAxisFormatter.getFormattedValue(value), left - px(4), y, mPaint);
            }
        }

        // X axis line and one label per granularity step inside the range.
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setStrokeWidth(1f);
        if (mXAxis.isDrawAxisLine()) {
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }
        mPaint.setTextSize(sp(mXAxis.getTextSize()));
        ValueFormatter xFormatter = mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter() : mAxisFormatter;
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        // This draws one label per granularity step, however crowded they get. MPAndroidChart
        // picks about six labels and uses the granularity only as their least spacing.
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            float cx = left + (x - xMin) * xScale;
            String label = xFormatter.getFormattedValue(x);
            float half = mPaint.measureText(label) / 2f;
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                cx = Math.max(half, Math.min(getWidth() - half, cx));
            }
            canvas.drawText(label, cx, bottom + sp(mXAxis.getTextSize()) * 1.3f, mPaint);
        }

        // The data sets: line, points and value labels; the legend lists their labels top right.
        float legendRight = right;
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values == null) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                float cx = left + (values.get(i).getX() - xMin) * xScale;
                float cy = bottom - (values.get(i).getY() * mPhaseY - yMin) * yScale;
                if (i == 0) {
                    path.moveTo(cx, cy);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(px(set.getLineWidth()));
            float[] dash = set.getDash();
            mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawPath(path, mPaint);
            mPaint.setPathEffect(null);
            // With a hole, a point is only an outline drawn at the line's stroke width.
            // MPAndroidChart draws a filled circle with a smaller hole in it.
            mPaint.setStyle(set.isDrawCircleHole() ? Paint.Style.STROKE : Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            mPaint.setTextSize(sp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : mAxisFormatter;
            for (Entry e : values) {
                float cx = left + (e.getX() - xMin) * xScale;
                float cy = bottom - (e.getY() * mPhaseY - yMin) * yScale;
                canvas.drawCircle(cx, cy, px(set.getCircleRadius()), mPaint);
                canvas.drawText(formatter.getFormattedValue(e.getY()), cx, cy - px(set.getCircleRadius() + 3), mPaint);
            }
            // Labels are always laid out from the top right and run leftwards, whatever
            // orientation and alignments the legend was given.
            if (mLegend.isEnabled() && set.getLabel() != null) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(sp(mLegend.getTextSize()));
                mPaint.setTextAlign(Paint.Align.RIGHT);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), legendRight, top - sp(mLegend.getTextSize()) * 0.5f, mPaint);
                legendRight -= mPaint.measureText(set.getLabel()) + px(20);
                mPaint.setColor(set.getColor());
                canvas.drawRect(legendRight + px(4), top - sp(mLegend.getTextSize()), legendRight + px(14),
                        top - sp(mLegend.getTextSize()) * 0.5f, mPaint);
            }
        }
    }
}
