/*
 * Builds the request for the child areas of a department and returns the API observable without
 * subscribing to it. The presenter subscribes. The context is used only to keep the application
 * instance, and onDestroy drops both references.
 */
package com.peldevio.safetymanagement.view.certificatelist;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.model.CertArea;
import com.peldevio.safetymanagement.model.CertDept;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateListModel {

    private BaseApplication mApplication;
    private RequestClient mRequestClient;

    public CertificateListModel(Context context, RequestClient requestClient) {
        mApplication = (BaseApplication) context.getApplicationContext();
        mRequestClient = requestClient;
    }

    /**
     * After this, getAreaList must not be called, because mRequestClient is null.
     */
    protected void onDestroy() {
        mRequestClient = null;
        mApplication = null;
    }

    /**
     * The map carries the action name and parentName, which becomes an empty string when no
     * department is given. It is then passed to BaseInfo.insertAccountInfo before the request is
     * built.
     */
    protected Observable<BaseResult<List<CertArea>>> getAreaList(CertDept parentDept) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "GetChildPapersSite");
        String parentName = parentDept != null ? parentDept.getName() : "";
        map.put("parentName", parentName);
        BaseInfo.insertAccountInfo(map);
        return mRequestClient.getApi().getCertAreas(map);
    }

}
