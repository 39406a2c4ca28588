/*
 * Read-only summary of one training session, holding its name, department, type, time and place as
 * strings. Serializable lets the whole record be serialized in one piece.
 */
package com.peldevio.safetymanagement.model;

import java.io.Serializable;

/**
 * One training session, opened from a QR code.
 */
public class TrainRecord implements Serializable {

    private String trainName;
    private String departName;
    private String trainType;
    /**
     * trainTime is kept as an unparsed string.
     */
    private String trainTime;
    private String trainPlace;

    public String getTrainName() {
        return trainName;
    }

    public String getDepartName() {
        return departName;
    }

    public String getTrainType() {
        return trainType;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public String getTrainPlace() {
        return trainPlace;
    }
}
