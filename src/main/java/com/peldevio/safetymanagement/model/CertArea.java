/*
 * Read-only pair of a group label and its list of CertProvince sites; with no setters, either
 * field is null unless it is filled from outside the class.
 */
package com.peldevio.safetymanagement.model;

import java.util.List;

/**
 * A group of regional certificate sites.
 */
public class CertArea {

    private String group;
    private List<CertProvince> child;

    public String getGroup() {
        return group;
    }

    public List<CertProvince> getChild() {
        return child;
    }
}
