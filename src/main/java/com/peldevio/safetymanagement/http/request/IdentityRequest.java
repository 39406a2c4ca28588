/*
 * Adds an identity number and a department id under their mixed-case keys.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 按身份证号查询
 */
public class IdentityRequest extends BaseRequest {
    private String IdentifyID;
    private String DepartID;

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("IdentifyID", IdentifyID);
        // If only the identity number is set, the department id is left out and just IdentifyID is
        // sent.
        params.put("DepartID", DepartID);
    }

    public void setIdentifyID(String identifyID) {
        IdentifyID = identifyID;
    }

    public void setDepartID(String departID) {
        DepartID = departID;
    }
}
