/*
 * Builds the certificate department request: a parameter map with action GetPapersSite plus
 * account fields from BaseInfo, sent through the RequestClient API. It holds the application and
 * client until onDestroy clears them, so getDeptList must only be called before onDestroy.
 */
package com.peldevio.safetymanagement.view.certificatemain;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.model.CertDept;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateMainModel {
    private RequestClient mRequestClient;
    private BaseApplication mApplication;

    public CertificateMainModel(Context context, RequestClient requestClient) {
        // The cast requires the application object to be a BaseApplication, otherwise it throws
        // ClassCastException.
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.mRequestClient = requestClient;
    }

    protected void onDestroy() {
        mApplication = null;
        mRequestClient = null;
    }

    protected void initData() {

    }

    protected Observable<BaseResult<List<CertDept>>> getDeptList() {
        Map<String, String> param = new HashMap<>();
        param.put("action", "GetPapersSite");
        // Account fields go into the same map, after the action, before the call.
        BaseInfo.insertAccountInfo(param);
        return mRequestClient.getApi().getCertDepts(param);
    }
}
