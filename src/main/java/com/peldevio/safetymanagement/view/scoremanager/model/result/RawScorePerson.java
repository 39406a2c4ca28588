package com.peldevio.safetymanagement.view.scoremanager.model.result;

import java.util.List;

/**
 * A person as the score search returns it, with every unit the person holds a role in.
 */
public class RawScorePerson {

    private String id;
    private String name;
    private String identifyId;
    private List<RawScoreDept> deptList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdentifyId() {
        return identifyId;
    }

    public List<RawScoreDept> getDeptList() {
        return deptList;
    }
}
