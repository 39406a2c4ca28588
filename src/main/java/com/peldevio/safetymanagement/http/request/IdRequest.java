/*
 * Adds the single id parameter to the base ones; if the id was never set, getParams drops it
 * rather than sending null.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 按 id 查询
 */
public class IdRequest extends BaseRequest {
    private String id;

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("id", id);
    }

    public void setId(String id) {
        this.id = id;
    }
}
