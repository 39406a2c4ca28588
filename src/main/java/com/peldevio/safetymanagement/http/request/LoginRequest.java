/*
 * Adds the account and password to a request whose action is fixed to login.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 登录
 */
public class LoginRequest extends BaseRequest {
    private String account;
    private String pwd;

    public LoginRequest() {
        // The action is set in the constructor, so every instance carries the login action before
        // any other setter runs.
        setAction("login");
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("account", account);
        params.put("pwd", pwd);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
