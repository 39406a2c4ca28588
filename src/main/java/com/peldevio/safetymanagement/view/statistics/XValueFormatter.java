package com.peldevio.safetymanagement.view.statistics;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

/**
 * Turns an x position into its label, using the list built in setChartData.
 */
public class XValueFormatter extends ValueFormatter{
    private ArrayList<String> mValues;

    public XValueFormatter(ArrayList<String> values) {
        mValues = values;
    }
    @Override
    public String getFormattedValue(float value) {
        // Casting truncates, so 0.7 maps to label 0. Positions outside the list, such as the
        // negative padding, get an empty label.
        int index = (int)value;
        if(index>=0 && index<mValues.size()){
            return mValues.get(index);
        }else {
            return "";
        }
    }
}
