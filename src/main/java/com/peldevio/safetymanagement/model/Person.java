package com.peldevio.safetymanagement.model;

import android.text.TextUtils;

/**
 * A search hit. One ID number may have several archives, so the list row shows the department
 * after the name.
 */
public class Person {

    private String ID;
    private String IdentifyID;
    private String Name;
    private String DeptName;

    public String getID() {
        return ID;
    }

    public String getIdentifyID() {
        return IdentifyID;
    }

    public ListType convertToType() {
        String text = Name == null ? "" : Name;
        if (!TextUtils.isEmpty(DeptName)) {
            text += "（" + DeptName + "）";
        }
        return new ListType(text, ID);
    }
}
