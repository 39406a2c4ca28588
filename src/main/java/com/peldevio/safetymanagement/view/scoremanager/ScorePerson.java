/*
 * Flattens one person and one chosen unit into a single row of the score list, while deptList
 * keeps every unit so the detail screen can switch between them. The class is Serializable and so
 * are its RawScoreDept elements. The list is stored by reference, and it must be a serializable
 * implementation for serialization to succeed.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import com.peldevio.safetymanagement.view.scoremanager.model.result.RawScoreDept;

import java.io.Serializable;
import java.util.List;

/**
 * A person of the score list, shown with one of its units (chosen by ScoreManagerModel); deptList
 * keeps all units for switching on the detail screen.
 */
public class ScorePerson implements Serializable {

    private String id;
    private String name;
    private String identifyId;
    /**
     * deptId through score describe one chosen unit. Each setter sets its field alone, so keeping
     * these fields in step with an entry of deptList is up to the caller.
     */
    private String deptId;
    private String deptName;
    private String roleId;
    private String roleName;
    private String score;
    private List<RawScoreDept> deptList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifyId() {
        return identifyId;
    }

    public void setIdentifyId(String identifyId) {
        this.identifyId = identifyId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<RawScoreDept> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<RawScoreDept> deptList) {
        this.deptList = deptList;
    }
}
