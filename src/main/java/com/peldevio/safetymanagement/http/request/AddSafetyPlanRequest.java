/*
 * Adds a plan's title, content and description under capitalized keys; all three are set once, in
 * the constructor.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 新增安全计划
 */
public class AddSafetyPlanRequest extends BaseRequest {
    private String title;
    private String content;
    private String description;

    /**
     * The name argument is sent as Title.
     */
    public AddSafetyPlanRequest(String name, String content, String description) {
        this.title = name;
        this.content = content;
        this.description = description;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("Title", title);
        params.put("Content", content);
        params.put("Description", description);
    }
}
