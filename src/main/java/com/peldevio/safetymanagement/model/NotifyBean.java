/*
 * Read-only notice record holding an id, title, body, issuer, three time strings, a state and an
 * Important int. All times are kept as unparsed strings.
 */
package com.peldevio.safetymanagement.model;

/**
 * A notice. Important 0 means not important.
 */
public class NotifyBean {

    private String Id;
    private String Title;
    private String Content;
    private String Issuer;
    private String IssueTime;
    private String ValidTime;
    private String EndTime;
    /**
     * An int field that is never set stays 0, so a notice without this value reads as not
     * important.
     */
    private int Important;
    private String State;

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getIssuer() {
        return Issuer;
    }

    public String getIssueTime() {
        return IssueTime;
    }

    public String getValidTime() {
        return ValidTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public int getImportant() {
        return Important;
    }

    public String getState() {
        return State;
    }
}
