/*
 * Adds location, target and description to the base parameters under capitalized keys; all three
 * are fixed at construction because there are no setters.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 新增安全检查，参数与图片一起以 multipart 上传
 */
public class AddCheckRequest extends BaseRequest {
    private String location;
    private String target;
    private String description;

    /**
     * The address argument is sent as Location, and object is sent as Target.
     */
    public AddCheckRequest(String address, String object, String description) {
        this.location = address;
        this.target = object;
        this.description = description;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("Location", location);
        params.put("Target", target);
        params.put("Description", description);
    }
}
