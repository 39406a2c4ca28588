/*
 * Holds one participant's training result as read-only fields: identity, department, pass flag,
 * face image string, score, and the given and correct answers. Nothing in the class sets these
 * fields, so their values come from however the object is built elsewhere.
 */
package com.peldevio.safetymanagement.model;

import java.io.Serializable;

/**
 * A participant's result in a training session. ISPass 1 is a pass; SGrade below 0 means no test.
 */
public class Grade implements Serializable {

    private String ID;
    private String PersonName;
    private String IdentifyID;
    private String TrainDepart;
    private int ISPass;
    private String Face;
    /**
     * The class does not tie SGrade to ISPass, so the two must be read separately.
     */
    private double SGrade;
    /**
     * Answer and RightAnswer are stored as raw strings, and the class never compares them.
     */
    private String Answer;
    private String RightAnswer;

    public String getID() {
        return ID;
    }

    public String getPersonName() {
        return PersonName;
    }

    public String getIdentifyID() {
        return IdentifyID;
    }

    public String getTrainDepart() {
        return TrainDepart;
    }

    public int getISPass() {
        return ISPass;
    }

    public String getFace() {
        return Face;
    }

    public double getSGrade() {
        return SGrade;
    }

    public String getAnswer() {
        return Answer;
    }

    public String getRightAnswer() {
        return RightAnswer;
    }
}
