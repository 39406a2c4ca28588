/*
 * Adds the single name parameter; an unset name is dropped by getParams instead of being sent as
 * null.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 按姓名查询
 */
public class NameRequest extends BaseRequest {
    private String name;

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("name", name);
    }

    public void setName(String name) {
        this.name = name;
    }
}
