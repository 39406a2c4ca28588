/*
 * Read-only violation record holding a description, department, recording user, date string,
 * severity and a list of picture strings. hasImage checks the picture list for both null and
 * empty, so callers can decide whether to show images without their own checks.
 */
package com.peldevio.safetymanagement.model;

import java.util.List;

/**
 * A violation of a person. regulationType 1 is normal, 2 serious.
 */
public class Problem {

    private String describe;
    private Dept dept;
    private CheckUser checkuser;
    private String date;
    /**
     * An unset regulationType stays 0, which matches neither named value.
     */
    private int regulationType;
    private List<String> picList;

    public String getDescribe() {
        return describe;
    }

    public Dept getDept() {
        return dept;
    }

    public CheckUser getCheckuser() {
        return checkuser;
    }

    public String getDate() {
        return date;
    }

    public int getRegulationType() {
        return regulationType;
    }

    public List<String> getPicList() {
        return picList;
    }

    public boolean hasImage() {
        return picList != null && !picList.isEmpty();
    }

    /**
     * The user who recorded the violation.
     */
    public static class CheckUser {

        private String name;

        public String getName() {
            return name;
        }
    }
}
