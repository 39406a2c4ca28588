package com.peldevio.safetymanagement.model;

import java.util.List;

/**
 * Reply of the identity check (no envelope). mode 0: registered, 2: may register, 3: applying.
 */
public class SfyzResult {

    private int mode;
    private String useraccount;
    private List<UserType> usertypelist;
    private List<Dept> deptlist;

    public int getMode() {
        return mode;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public List<UserType> getUsertypelist() {
        return usertypelist;
    }

    public List<Dept> getDeptlist() {
        return deptlist;
    }
}
