/*
 * Holds one certificate record. Its six string fields become request parameters through
 * BaseRequest.getParams, while the image paths stay local for a separate multipart upload, which
 * hasImage decides on.
 */
package com.peldevio.safetymanagement.http.post;

import com.peldevio.safetymanagement.http.request.BaseRequest;

import java.util.List;
import java.util.Map;

/**
 * 上传证件，图片另行以 multipart 上传
 */
public class PostZJ extends BaseRequest {
    private String userid;
    private String name;
    private String num;
    private String fzDate;
    private String inDate;
    private String fzDept;
    // 本地图片路径，不作为参数发送
    private List<String> imgFiles;

    /**
     * Returns false both for a null list and for an empty one, so callers can skip the upload in
     * either case.
     */
    public boolean hasImage() {
        return imgFiles != null && !imgFiles.isEmpty();
    }

    /**
     * @param withAccount 加入 account、token
     * @return 不含 null 值的参数表
     */
    public Map<String, String> toParams(boolean withAccount) {
        // Paging is passed as false, so page, rows, sort and order are left out even when they are
        // set.
        return getParams(false, withAccount);
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Every field here is a String, so any field left unset is dropped before sending rather
        // than sent with a default value.
        params.put("userid", userid);
        params.put("name", name);
        params.put("num", num);
        params.put("fzDate", fzDate);
        params.put("inDate", inDate);
        params.put("fzDept", fzDept);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getFzDate() {
        return fzDate;
    }

    public void setFzDate(String fzDate) {
        this.fzDate = fzDate;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getFzDept() {
        return fzDept;
    }

    public void setFzDept(String fzDept) {
        this.fzDept = fzDept;
    }

    public List<String> getImgFiles() {
        return imgFiles;
    }

    public void setImgFiles(List<String> imgFiles) {
        this.imgFiles = imgFiles;
    }
}
