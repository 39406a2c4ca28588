/*
 * Sends the same date parameter as the detail request; it is set once in the constructor, and no
 * setter changes it.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 安全日志分享链接，date 为 yyyy-MM-dd
 */
public class SafetyLogShareUrlRequest extends BaseRequest {
    private String date;

    public SafetyLogShareUrlRequest(String date) {
        this.date = date;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("date", date);
    }
}
