/*
 * Sends the integral rules request for a person and department and turns the response into head
 * rows. Each raw classification becomes one head SelectItem that keeps its raw SubItems
 * unconverted; convertSubList turns them into sub rows only when the presenter first expands that
 * head. onDestroy drops the held references, so no request may be made after it.
 */
package com.peldevio.safetymanagement.view.listselect;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.utils.ObjectUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看人员所有评分标准
 */

public class ListSelectModel {

    public static final int SELECT_CLASSIFY = 1;
    public static final int SELECT_CONTENT = 2;

    private BaseApplication mApplication;
    private RequestClient mRequestClient;
    private List<SelectItem> mDataList;

    public ListSelectModel(Context context, RequestClient requestClient, List<SelectItem> dataList) {
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.mRequestClient = requestClient;
        this.mDataList = dataList;
    }

    protected void initData() {

    }

    /**
     * After this, getDataList would fail on the null request client.
     */
    protected void onDestroy() {
        this.mDataList = null;
        this.mRequestClient = null;
        this.mApplication = null;
    }

    /**
     * The request map holds the action, personId and deptId, then BaseInfo.insertAccountInfo adds
     * the account fields to the same map before the call.
     */
    protected Observable<BaseResult<List<SelectItem>>> getDataList(String personId, String deptId) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "GetIntegralRules");
        map.put("personId", personId);
        map.put("deptId", deptId);
        BaseInfo.insertAccountInfo(map);
        return mRequestClient.getApi().getPersonScoreClassifys(map).map(baseResult -> {
            // The lambda passed to ObjectUtils.convertResult turns the raw classification list
            // into head SelectItems.
            return ObjectUtils.convertResult(baseResult, rawList -> convertRawList(rawList));
        });
    }

    /**
     * Null input gives null, which the presenter treats like an empty list. For two raw
     * classifications, the result is two head rows with isHead true, each still holding its raw
     * sub list.
     */
    protected List<SelectItem> convertRawList(List<RawClassifyItem> rawList) {
        if (rawList == null) {
            return null;
        }
        List<SelectItem> dataList = new ArrayList<>();
        for (RawClassifyItem rawItem : rawList) {
            dataList.add(new SelectItem(rawItem.getClassify(), true, rawItem.getSubList()));
        }
        return dataList;
    }

    /**
     * Null input gives an empty list rather than null, so the presenter caches the result and does
     * not convert again; each SubItem's content becomes the row title and the SubItem itself is
     * kept so it can be returned on selection.
     */
    protected List<SelectItem> convertSubList(List<SubItem> rawList) {
        List<SelectItem> dataList = new ArrayList<>();
        if (rawList != null) {
            for (SubItem rawItem : rawList) {
                dataList.add(new SelectItem(rawItem.getContent(), false, rawItem));
            }
        }
        return dataList;
    }

}
