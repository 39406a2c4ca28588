/*
 * Read-only certificate record with text fields and a list of picture strings. hasImage returns
 * true only when that list exists and has at least one entry.
 */
package com.peldevio.safetymanagement.model;

import java.util.List;

/**
 * A certificate of a person: number, issue date, validity and issuing body (oragn).
 */
public class ZJ {

    private String name;
    private String number;
    /**
     * date and indate are both unparsed strings.
     */
    private String date;
    private String indate;
    private String oragn;
    private List<String> picList;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getIndate() {
        return indate;
    }

    public String getOragn() {
        return oragn;
    }

    public List<String> getPicList() {
        return picList;
    }

    public boolean hasImage() {
        return picList != null && !picList.isEmpty();
    }
}
