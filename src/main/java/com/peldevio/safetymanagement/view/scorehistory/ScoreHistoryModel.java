/*
 * Builds the request for one page of a person's score history and returns the API call as an
 * Observable, leaving subscription and threading to the caller. It holds the request client and
 * application from construction until onDestroy clears them.
 */
package com.peldevio.safetymanagement.view.scorehistory;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreHistoryModel {

    //====通用参数=====================================================================================
    private BaseApplication mApplication;
    private RequestClient mRequestClient;

    private HistoryHead mHeadData;
    private List<ScoreHistory> mDetailList;

    /**
     * The context's application context must be a BaseApplication, or the cast throws.
     */
    public ScoreHistoryModel(Context context, RequestClient requestClient, HistoryHead headData, List<ScoreHistory> detailList) {
        mApplication = (BaseApplication) context.getApplicationContext();
        this.mRequestClient = requestClient;

        this.mHeadData = headData;
        this.mDetailList = detailList;
    }

    //==功能函数区======================================================================================
    protected void onDestroy() {
        // After this, getDataList cannot run, because the request client is null.
        mHeadData = null;
        mDetailList = null;
        mRequestClient = null;
        mApplication = null;
    }

    protected void initData(){
    }

    /**
     * The page number is sent as a string, counting from 1 as the presenter does, with a fixed
     * page size of 20; the dates go out as whatever text the header returns, empty or not.
     */
    protected Observable<BaseResult<List<ScoreHistory>>> getDataList(String personId, HistoryHead headData, int pageNum) {
        Map postData = new HashMap<>();
        postData.put("action", "GetIntegralsHistory");
        postData.put("personId",personId);
        postData.put("startDate", headData.getRemoteSearchStart());
        postData.put("endDate", headData.getRemoteSearchEnd());
        postData.put("page",""+pageNum);
        postData.put("rows", "" + 20);
        // The map is handed to BaseInfo.insertAccountInfo after the query keys are set and before
        // it is sent.
        BaseInfo.insertAccountInfo(postData);
        return mRequestClient.getApi().getPersonScoreHistory(postData);
    }


}
