// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): a line's points and how
// it is drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> mValues;
    private String mLabel;
    private int mColor = 0xFF8CEAFF;
    private int mCircleColor = 0xFF8CEAFF;
    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private boolean mDrawCircleHole = true;
    private float[] mDash;
    private float[] mHighlightDash;
    private float mValueTextSize = 9f;
    private ValueFormatter mValueFormatter;
    private boolean mDrawIcons = true;
    private boolean mDrawFilled;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values;
        mLabel = label;
    }

    public void setValues(List<Entry> values) {
        mValues = values;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setLineWidth(float width) {
        // The width is kept as given. MPAndroidChart clamps it to 0 to 10 dp.
        mLineWidth = width;
    }

    public void setCircleRadius(float radius) {
        // Any radius is kept. MPAndroidChart ignores radii below 1 and logs an error.
        mCircleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[]{lineLength, spaceLength, phase};
    }

    /** Kept only: the stand-in has no highlighting. */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Kept only: the stand-in draws no icons. */
    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    /** Kept only: the stand-in draws no filled area. */
    public void setDrawFilled(boolean enabled) {
        mDrawFilled = enabled;
    }

    /** The chart reads the values afresh on every draw, so nothing is cached to refresh here. */
    public void notifyDataSetChanged() {
    }

    @Override
    public List<Entry> getValues() {
        return mValues;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    @Override
    public boolean isDrawCircleHole() {
        return mDrawCircleHole;
    }

    @Override
    public float[] getDash() {
        return mDash;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
