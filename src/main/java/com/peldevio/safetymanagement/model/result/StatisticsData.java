/*
 * Gson target for training statistics: each field is filled from the JSON key in its
 * SerializedName annotation, so the Java field names can change freely but the annotation strings
 * must match the payload. Every value, counts and percentages included, is kept as a String, so
 * callers receive the text as sent and do any number parsing themselves.
 */
package com.peldevio.safetymanagement.model.result;

import com.google.gson.annotations.SerializedName;

public class StatisticsData {

    @SerializedName("YearTrainPersonCount")
    private String annualTrainPeople;

    @SerializedName("YearPercentOfTrain")
    private String annualTrainRate;

    @SerializedName("YearTrainPeriod")
    private String annualTrainTime;

    /**
     * Read from YearTrainPersonTime, not from a key named after the field.
     */
    @SerializedName("YearTrainPersonTime")
    private String annualTrainTimes;

    /**
     * Read from YearAverageOfPeriod.
     */
    @SerializedName("YearAverageOfPeriod")
    private String annualTrainTimePrePerson;

    /**
     * Read from PersonCount, the key without the Year prefix; annualTrainPeople holds the
     * Year-prefixed count.
     */
    @SerializedName("PersonCount")
    private String totalPeople;

    /**
     * Read from PercentOfTrain, while annualTrainRate comes from YearPercentOfTrain; the two keys
     * differ only in the prefix.
     */
    @SerializedName("PercentOfTrain")
    private String trainRate;

    @SerializedName("YearPercentOfPassed")
    private String annualTrainPassRate;

    /**
     * Read from AverageOfPeriod, the unprefixed counterpart of annualTrainTimePrePerson.
     */
    @SerializedName("AverageOfPeriod")
    private String avaTrainHour;

    public String getTotalPeople() {
        return totalPeople;
    }

    public void setTotalPeople(String totalPeople) {
        this.totalPeople = totalPeople;
    }

    public String getTrainRate() {
        return trainRate;
    }

    public void setTrainRate(String trainRate) {
        this.trainRate = trainRate;
    }

    public String getAvaTrainHour() {
        return avaTrainHour;
    }

    public void setAvaTrainHour(String avaTrainHour) {
        this.avaTrainHour = avaTrainHour;
    }

    public String getAnnualTrainPeople() {
        return annualTrainPeople;
    }

    public void setAnnualTrainPeople(String annualTrainPeople) {
        this.annualTrainPeople = annualTrainPeople;
    }

    public String getAnnualTrainTime() {
        return annualTrainTime;
    }

    public void setAnnualTrainTime(String annualTrainTime) {
        this.annualTrainTime = annualTrainTime;
    }

    public String getAnnualTrainTimes() {
        return annualTrainTimes;
    }

    public void setAnnualTrainTimes(String annualTrainTimes) {
        this.annualTrainTimes = annualTrainTimes;
    }

    public String getAnnualTrainTimePrePerson() {
        return annualTrainTimePrePerson;
    }

    public void setAnnualTrainTimePrePerson(String annualTrainTimePrePerson) {
        this.annualTrainTimePrePerson = annualTrainTimePrePerson;
    }

    public String getAnnualTrainRate() {
        return annualTrainRate;
    }

    public void setAnnualTrainRate(String annualTrainRate) {
        this.annualTrainRate = annualTrainRate;
    }

    public String getAnnualTrainPassRate() {
        return annualTrainPassRate;
    }

    public void setAnnualTrainPassRate(String annualTrainPassRate) {
        this.annualTrainPassRate = annualTrainPassRate;
    }
}
