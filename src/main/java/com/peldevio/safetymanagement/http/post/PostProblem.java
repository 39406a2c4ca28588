/*
 * Holds one violation report. Its text fields become request parameters through
 * BaseRequest.getParams, while the image paths stay local for a separate multipart upload, which
 * hasImage decides on. getParams drops any field left null.
 */
package com.peldevio.safetymanagement.http.post;

import com.peldevio.safetymanagement.http.request.BaseRequest;

import java.util.List;
import java.util.Map;

/**
 * 上传三违记录，图片另行以 multipart 上传
 */
public class PostProblem extends BaseRequest {
    private String userid;
    /**
     * As an int, type is always sent; if it is never set, it goes out as "0".
     */
    private int type;
    private String descript;
    private String checkdept;
    private String checkuser;
    private String checkdate;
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
        // userid, descript and the check fields are dropped when null, and with withAccount the
        // account and token are added after these.
        params.put("userid", userid);
        params.put("type", String.valueOf(type));
        params.put("descript", descript);
        params.put("checkdept", checkdept);
        params.put("checkuser", checkuser);
        params.put("checkdate", checkdate);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setCheckdept(String checkdept) {
        this.checkdept = checkdept;
    }

    public void setCheckuser(String checkuser) {
        this.checkuser = checkuser;
    }

    public String getCheckdate() {
        return checkdate;
    }

    public void setCheckdate(String checkdate) {
        this.checkdate = checkdate;
    }

    public List<String> getImgFiles() {
        return imgFiles;
    }

    public void setImgFiles(List<String> imgFiles) {
        this.imgFiles = imgFiles;
    }
}
