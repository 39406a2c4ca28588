// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): an axis: its range,
// step, labels and lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected int mGridColor = 0xFFD0D0D0;
    protected float[] mGridDash;
    protected boolean mCustomMin;
    protected boolean mCustomMax;
    protected float mAxisMinimum;
    protected float mAxisMaximum;
    protected float mGranularity = 1f;
    protected ValueFormatter mValueFormatter;

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public boolean isDrawAxisLine() {
        return mDrawAxisLine;
    }

    public boolean isDrawGridLines() {
        return mDrawGridLines;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public float[] getGridDash() {
        return mGridDash;
    }

    /** The set minimum, or the given data minimum when none was set. */
    public float getAxisMinimum(float dataMin) {
        // MPAndroidChart's getAxisMinimum takes no argument and returns the computed minimum. This
        // stub instead takes the data minimum and hands it back when no minimum was set.
        return mCustomMin ? mAxisMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return mCustomMax ? mAxisMaximum : dataMax;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
