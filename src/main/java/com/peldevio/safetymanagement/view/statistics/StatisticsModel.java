/*
 * Builds the query maps for two training-statistics endpoints, one for the summary figures and one
 * for the chart series, and returns the request client's Observables without subscribing to them.
 * Both requests send the user's department id, or an empty string when the user info or its
 * department is missing, and pass the map to BaseInfo.insertAccountInfo before sending.
 */
package com.peldevio.safetymanagement.view.statistics;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.model.result.StatisticsChartData;
import com.peldevio.safetymanagement.model.result.StatisticsData;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class StatisticsModel {
    private RequestClient mRequestClient;

    public StatisticsModel(Context context,RequestClient client){
        mRequestClient = client;
    }

    /**
     * Don't call either request method after this, because mRequestClient is then null.
     */
    protected void onDestroy() {
        mRequestClient = null;
    }
    protected Observable<BaseResult<StatisticsData>> getStatisticsData(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetTrainData");
        String deptId = (BaseInfo.getUserInfo()==null || BaseInfo.getUserInfo().getDept()==null) ? "":BaseInfo.getUserInfo().getDept().getId();
        map.put("deptid",deptId);
        // Called after action and deptid are put in, so it works on the finished map before the
        // request is built.
        BaseInfo.insertAccountInfo(map);
        return mRequestClient.getApi().getTrainStatisticsData(map);
    }
    protected Observable<BaseResult<StatisticsChartData>> getStatisticsChartData(){
        Map<String,String> map = new HashMap<>();
        map.put("action","TrainPersonTimeAndPeriod");
        String deptId = (BaseInfo.getUserInfo()==null || BaseInfo.getUserInfo().getDept()==null) ? "":BaseInfo.getUserInfo().getDept().getId();
        map.put("deptid",deptId);
        BaseInfo.insertAccountInfo(map);
        return mRequestClient.getApi().getTrainStatisticsChartData(map);
    }
}
