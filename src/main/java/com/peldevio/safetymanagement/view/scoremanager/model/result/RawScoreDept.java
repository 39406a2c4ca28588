package com.peldevio.safetymanagement.view.scoremanager.model.result;

import java.io.Serializable;

/**
 * One unit of a person: the role held there and the current score.
 */
public class RawScoreDept implements Serializable {

    private String id;
    private String name;
    private String roleName;
    private String roleId;
    private String score;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getScore() {
        return score;
    }
}
