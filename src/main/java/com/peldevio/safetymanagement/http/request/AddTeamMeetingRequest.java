/*
 * Adds location, team and description under capitalized keys; all three are set once, in the
 * constructor, with no setters.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 新增班前班后会，参数与图片一起以 multipart 上传
 */
public class AddTeamMeetingRequest extends BaseRequest {
    private String location;
    private String team;
    private String description;

    /**
     * The address argument is sent as Location.
     */
    public AddTeamMeetingRequest(String address, String team, String description) {
        this.location = address;
        this.team = team;
        this.description = description;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("Location", location);
        params.put("Team", team);
        params.put("Description", description);
    }
}
