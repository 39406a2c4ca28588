package com.peldevio.safetymanagement.model;

/**
 * One row of a plain pick list: the text shown and the code returned.
 */
public class ListType {

    private String name;
    private String code;

    public ListType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
