/*
 * Adds the single date parameter, fixed at construction; a null date is dropped, which leaves only
 * the action and any account fields.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 安全日志详情，date 为 yyyy-MM-dd
 */
public class SafetyLogDetailRequest extends BaseRequest {
    private String date;

    public SafetyLogDetailRequest(String date) {
        this.date = date;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("date", date);
    }
}
