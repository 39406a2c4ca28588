/*
 * Holds chart series as parallel lists, labels plus person and period values, and turns either
 * value list into an ordered label-to-value map; the labels list drives both conversions, so its
 * order and length decide the map's.
 */
package com.peldevio.safetymanagement.model.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StatisticsChartData {
    private ArrayList<String> labels;
    private ArrayList<Float> persons;
    private ArrayList<Float> periods;

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public ArrayList<Float> getPersons() {
        return persons;
    }

    public void setPersons(ArrayList<Float> persons) {
        this.persons = persons;
    }

    public ArrayList<Float> getPeriods() {
        return periods;
    }

    public void setPeriods(ArrayList<Float> periods) {
        this.periods = periods;
    }

    /**
     * Walks labels by index and pairs each with the person value at the same index, using 0 where
     * persons is null or shorter, and dropping extra values. Labels [A, B, C] with persons [5, 7]
     * give {A=5, B=7, C=0}. A repeated label keeps its first position but takes the later value;
     * null or empty labels give an empty map.
     */
    public LinkedHashMap<String, Float> getPersonData() {
        LinkedHashMap<String, Float> data = new LinkedHashMap<>();
        if (labels != null && !labels.isEmpty()) {
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                float value = 0;
                if (persons != null && persons.size() > i) {
                    value = persons.get(i);
                }
                data.put(label, value);
            }
        }
        return data;
    }

    /**
     * Same pairing as getPersonData, but reads the values from periods.
     */
    public LinkedHashMap<String, Float> getPeriodData() {
        LinkedHashMap<String, Float> data = new LinkedHashMap<>();
        if (labels != null && !labels.isEmpty()) {
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                float value = 0;
                if (periods != null && periods.size() > i) {
                    value = periods.get(i);
                }
                data.put(label, value);
            }
        }
        return data;
    }
}
