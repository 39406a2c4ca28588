/*
 * Adds three text fields to the base parameters under capitalized keys. With no constructor, each
 * field is set through its setter, and any field that is skipped is left out.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 新增安全日活动，参数与图片一起以 multipart 上传
 */
public class AddActiveRequest extends BaseRequest {
    private String title;
    private String subject;
    private String description;

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("Title", title);
        params.put("Subject", subject);
        params.put("Description", description);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
