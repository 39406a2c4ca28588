/*
 * Read-only record of one training a person took: name, department, content, type, start time,
 * period, grade and flag. Every field except dept is a string.
 */
package com.peldevio.safetymanagement.model;

/**
 * One training of a person. grade is a string; a negative value means no test.
 */
public class Train {

    private String name;
    private Dept dept;
    private String trainContent;
    private String trainType;
    private String startTime;
    private String trainPeriod;
    /**
     * Parse grade before comparing it with zero, because a non-numeric string makes
     * Double.parseDouble throw.
     */
    private String grade;
    private String flag;

    public String getName() {
        return name;
    }

    public Dept getDept() {
        return dept;
    }

    public String getTrainContent() {
        return trainContent;
    }

    public String getTrainType() {
        return trainType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTrainPeriod() {
        return trainPeriod;
    }

    public String getGrade() {
        return grade;
    }

    public String getFlag() {
        return flag;
    }
}
