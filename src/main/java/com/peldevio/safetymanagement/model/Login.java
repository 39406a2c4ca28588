/*
 * Holds the signed-in user's server fields (account, token, name, identity, face, user mode,
 * phone, department) plus three values kept only on the device. The server fields have getters
 * only. passwd and the two flags also have setters, which DBUtils.clearLoginInfo uses to mark the
 * stored login as logged out and, on sign-out, to forget the password.
 */
package com.peldevio.safetymanagement.model;

/**
 * The logged-in user as the server returns it. passwd, isRememberPasswd and isLogedIn are kept
 * only locally; the database queries name the two flags as columns.
 */
public class Login {

    private String id;
    private String account;
    private String token;
    private String name;
    private String identity;
    private String face;
    private String usermode;
    private String phoneNum;
    private Dept dept;

    /**
     * clearLoginInfo sets passwd to an empty string together with isRememberPasswd false, which is
     * how a stored login forgets its password.
     */
    private String passwd;
    private boolean isRememberPasswd;
    private boolean isLogedIn;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }

    public String getFace() {
        return face;
    }

    public String getUsermode() {
        return usermode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public Dept getDept() {
        return dept;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public boolean isRememberPasswd() {
        return isRememberPasswd;
    }

    public void setRememberPasswd(boolean rememberPasswd) {
        isRememberPasswd = rememberPasswd;
    }

    /**
     * A new instance starts with both flags false until they are set.
     */
    public boolean isLogedIn() {
        return isLogedIn;
    }

    public void setLogedIn(boolean logedIn) {
        isLogedIn = logedIn;
    }
}
