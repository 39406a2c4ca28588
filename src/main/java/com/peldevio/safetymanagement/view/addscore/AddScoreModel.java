/*
 * Builds the parameter maps for two server actions, reading person, department and count from the
 * shared AddScore. It returns the API observables without subscribing; the presenter subscribes
 * and chooses the threads. onDestroy clears every reference, so no request may be built after it.
 */
package com.peldevio.safetymanagement.view.addscore;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AddScoreModel {
    private BaseApplication mApplication;
    private RequestClient mRequestClient;
    private AddScore mAddScore;

    public AddScoreModel(Context context, RequestClient requestClient, AddScore addScore) {
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.mRequestClient = requestClient;
        this.mAddScore = addScore;
    }
    protected void onDestroy() {
        this.mAddScore = null;
        this.mRequestClient = null;
        this.mApplication = null;
    }

    protected void initData(){

    }

    /**
     * Asks for the person's current score under one rule; the presenter combines the returned
     * value with the rule's standard score.
     */
    protected Observable<BaseResult<CurrentScore>> getCurrentScore(String ruleId) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "GetCurrentIntegralScore");
        map.put("personId", mAddScore.getPersonId());
        map.put("deptId", mAddScore.getDeptId());
        map.put("ruleId", ruleId);
        BaseInfo.insertAccountInfo(map);
        return mRequestClient.getApi().getPersonCurrentClassifyScore(map);
    }

    protected Observable<BaseResult<String>> submitAdd(String ruleId) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AddIntegral");
        map.put("personId", mAddScore.getPersonId());
        map.put("deptId", mAddScore.getDeptId());
        map.put("ruleId", ruleId);
        // The count is sent as text, so an input of 3 becomes "3". The presenter reaches this only
        // after checking the count is at least 1.
        map.put("integralTimes", mAddScore.getInputNum() + "");
        BaseInfo.insertAccountInfo(map);
        return mRequestClient.getApi().normalRequest(map);
    }
}
