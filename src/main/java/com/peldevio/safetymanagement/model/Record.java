/*
 * Read-only archive of one person: personal details (face, name, sex, nation, identity number,
 * phone, address), work placement (department, group state, station, type) and several date, count
 * and code strings. Every field except dept is a String, so dates and numbers arrive unparsed and
 * callers must convert them.
 */
package com.peldevio.safetymanagement.model;

/**
 * A person's archive.
 */
public class Record {

    private String face;
    private String name;
    private String sex;
    private String nation;
    private String identityId;
    private String usernum;
    /**
     * dept is a nested object. If the source left it unset it stays null, so check it before
     * reading from it.
     */
    private Dept dept;
    private String deptGroupState;
    private String station;
    private String type;
    private String useridcard;
    private String djdate;
    /**
     * Points arrive as a string rather than a number, so parse them before any arithmetic.
     */
    private String pointsStr;
    private String pxdate;
    private String pxnum;
    private String pxfzr;
    private String tel;
    private String safetyhatcode;
    private String address;

    public String getFace() {
        return face;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getUsernum() {
        return usernum;
    }

    public Dept getDept() {
        return dept;
    }

    public String getDeptGroupState() {
        return deptGroupState;
    }

    public String getStation() {
        return station;
    }

    public String getType() {
        return type;
    }

    public String getUseridcard() {
        return useridcard;
    }

    public String getDjdate() {
        return djdate;
    }

    public String getPointsStr() {
        return pointsStr;
    }

    public String getPxdate() {
        return pxdate;
    }

    public String getPxnum() {
        return pxnum;
    }

    public String getPxfzr() {
        return pxfzr;
    }

    public String getTel() {
        return tel;
    }

    public String getSafetyhatcode() {
        return safetyhatcode;
    }

    public String getAddress() {
        return address;
    }
}
