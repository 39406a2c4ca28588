/*
 * Runs the two model requests together and turns them into one result for StatisticsFragment.
 * Observable.zip waits for both and packs them into one ResultPack whose map holds the summary
 * under key 0 and the chart under key 1. The combined pack counts as a success when at least one
 * request returned data. The work runs on an io thread and the result comes back on the main
 * thread, where every path ends with pullComplete(null) to stop the refresh indicator.
 */
package com.peldevio.safetymanagement.view.statistics;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.model.result.StatisticsChartData;
import com.peldevio.safetymanagement.model.result.StatisticsData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class StatisticsPresenter {
    public static final int T_DATA = 1;//请求数据
    public static final int T_DRAW = 2;//请求主界面图表数据

    private StatisticsModel mModel;
    private StatisticsFragment mRootView;

    public StatisticsPresenter(StatisticsFragment rootView,RequestClient client){
        mRootView = rootView;
        mModel = new StatisticsModel(rootView.getActivity(),client);
    }
    public void onDestroy() {
        mModel.onDestroy();
        // After this the presenter can't be used: a later getData would fail on the null model.
        mRootView = null;
        mModel = null;
    }

    public void getData(int type){
        getDataInternal();
    }
    private void getDataInternal(){
        // Zip emits once, after both inner requests have emitted; an error that reaches the stream
        // skips the combiner and goes to the error handler below.
        Observable<ResultPack<Map<Integer,Object>>> models = Observable.zip(
                RequestClient.getRequestObservable(mModel.getStatisticsData()),
                RequestClient.getRequestObservable(mModel.getStatisticsChartData()),
                (dataPack,chartPack)  -> {
                    ResultPack<Map<Integer,Object>> rp = new ResultPack<>();
                    Map<Integer,Object> tempData = new HashMap<>();
                    rp.setData(tempData);
                    boolean hasData = false;
                    if(dataPack.getCode() == ResultPack.CODE_SUCCESS && dataPack.getData()!=null){
                        tempData.put(0,dataPack.getData());
                        hasData = true;
                    }
                    else if(dataPack.getCode() == ResultPack.CODE_SUCCESS){
                        // A success with no data is marked code 2 with the no-data hint, which the
                        // combined pack takes on, and is not added to the map.
                        dataPack.setCode(ResultPack.CODE_FAIL);
                        dataPack.setResultInfo(mRootView.getString(R.string.com_no_data_hint));
                        dataPack.copyInfoTo(rp);
                    }
                    else{
                        dataPack.copyInfoTo(rp);
                    }
                    // chartPack's info is copied after dataPack's, so if both requests fail, what
                    // the combined pack shows comes from the chart request.
                    if(chartPack.getCode() == ResultPack.CODE_SUCCESS && chartPack.getData()!=null){
                        tempData.put(1,chartPack.getData());
                        hasData = true;
                    }
                    else if(chartPack.getCode() == ResultPack.CODE_SUCCESS){
                        chartPack.setCode(ResultPack.CODE_FAIL);
                        chartPack.setResultInfo(mRootView.getString(R.string.com_no_data_hint));
                        chartPack.copyInfoTo(rp);
                    }
                    else{
                        chartPack.copyInfoTo(rp);
                    }

                    // Example: the summary succeeds with null data and the chart succeeds with
                    // data. The pack gets code success and the map {1: chart}, so fillData(null,
                    // chart) updates only the chart.
                    if(hasData){//成功并有数据,才算请求成功
                        rp.setCode(ResultPack.CODE_SUCCESS);
                    }
                    return rp;
                });
              models.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(mRootView.bindLifecycle())
                    .subscribe(pack ->{
                        if(pack.getCode() == ResultPack.CODE_SUCCESS){
                            if(pack.getData()!=null){
                                Map<Integer,Object> tempData = pack.getData();
                                // A key missing from the map gives null here, which fillData
                                // skips.
                                mRootView.fillData((StatisticsData) tempData.get(0), (StatisticsChartData) tempData.get(1));
                            }
                            else{
                                mRootView.showToast(mRootView.getString(R.string.com_no_data_hint));
                            }
                            mRootView.pullComplete(null);
                        }
                        else{//请求错误
                            // A CODE_FAIL pack shows its own message, such as the no-data hint set
                            // above; any other code shows the converted throwable.
                            mRootView.showToast( pack.getCode() == ResultPack.CODE_FAIL ?
                                    pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable()));
                            mRootView.pullComplete(null);
                        }
                    }, throwable ->{
                        mRootView.showToast(RequestClient.convertErrorMessage(throwable));
                        mRootView.pullComplete(null);
                    });
    }
}
