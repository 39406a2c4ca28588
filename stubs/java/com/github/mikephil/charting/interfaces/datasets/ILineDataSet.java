// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): what the chart reads
// from a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    String getLabel();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawCircleHole();

    float[] getDash();

    float getValueTextSize();

    ValueFormatter getValueFormatter();
}
