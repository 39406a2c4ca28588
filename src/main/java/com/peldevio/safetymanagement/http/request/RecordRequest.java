/*
 * Adds the training record id under the key RecordID; when the id is unset, it is left out of the
 * parameters.
 */
package com.peldevio.safetymanagement.http.request;

import java.util.Map;

/**
 * 按培训记录 id 查询
 */
public class RecordRequest extends BaseRequest {
    private String RecordID;

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("RecordID", RecordID);
    }

    public void setRecordID(String recordID) {
        RecordID = recordID;
    }
}
