/*
 * Collects the nine fields of a registration application and sends them beside the action apply,
 * which the constructor sets. Every field is a String, so type and boxNo are also left out when
 * unset rather than sent with a default value.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 注册申请
 */
public class RegisterRequest extends BaseRequest {
    private String identity;
    private String account;
    private String pwd;
    private String name;
    private String type;
    private String dept;
    private String tel;
    private String version;
    private String boxNo;

    public RegisterRequest() {
        // The action is fixed at construction; a later setAction call would replace it.
        setAction("apply");
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The keys match the field names exactly, and getParams strips any value left null after
        // this method runs.
        params.put("identity", identity);
        params.put("account", account);
        params.put("pwd", pwd);
        params.put("name", name);
        params.put("type", type);
        params.put("dept", dept);
        params.put("tel", tel);
        params.put("version", version);
        params.put("boxNo", boxNo);
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }
}
