/*
 * Loads score history pages for one person and keeps the shared detail list, the adapter and the
 * screen in step. getDataList fetches a page on an IO thread, handles the result on the main
 * thread, and either replaces or appends rows depending on the page counter. After each successful
 * page it compares the loaded size with the server's total to decide whether loading more stays
 * enabled. onDestroy drops the view and model, after which no method here may be called.
 */
package com.peldevio.safetymanagement.view.scorehistory;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ScoreHistoryPresenter {

    //====通用参数====================================================================================
    private ScoreHistoryActivity mRootView;
    private ScoreHistoryModel mModel;

    //====接口返回数据===============================================================================
    private ScoreHistoryAdapter mAdapter;
    private HistoryHead mHeadData;
    private List<ScoreHistory> mDetailList;

    //===请求参数=====================================================================================

    private String mPersonId;
    /**
     * Number of the next page to request; starts at 1 and rises by one after each successful
     * response.
     */
    private int mPageNum = 1;

    public ScoreHistoryPresenter(ScoreHistoryActivity rootView, RequestClient requestClient, HistoryHead headData, List<ScoreHistory> detailList, ScoreHistoryAdapter adapter) {
        mRootView = rootView;
        this.mHeadData = headData;
        this.mDetailList = detailList;

        this.mAdapter = adapter;
        mModel = new ScoreHistoryModel(mRootView, requestClient, mHeadData, mDetailList);
    }

    public void initData(String personId) {
        this.mPersonId = personId;
        mModel.initData();
    }


    public void getDataList(boolean isCleanList) {
        if (isCleanList) {
            // A fresh load restarts at page 1, but the list is only cleared once that page's
            // response succeeds, so a failed refresh keeps the old rows.
            mPageNum = 1;
        }
        RequestClient.getRequestObservable(mModel.getDataList(mPersonId, mHeadData, mPageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(responsePackage -> {
                    if (responsePackage.getCode() == ResultPack.CODE_SUCCESS) {
                        List data = responsePackage.getData();
                        if (data == null || data.size() == 0) {
                            mRootView.showToast("暂无数据");
                        }
                        // mPageNum still holds the page just requested here; page 1 replaces rows,
                        // later pages append.
                        if (mPageNum == 1) {
                            mDetailList.clear();
                        }
                        if (data != null) {
                            mDetailList.addAll(data);
                        }
                        // The counter advances even when the page came back empty.
                        mPageNum++;
                        mAdapter.notifyDataSetChanged();
                        // With a total of 45 and 20 rows per page, pages 1 and 2 leave 20 and 40
                        // rows so both pull directions stay on, and page 3 reaches 45 so only pull
                        // from the top remains.
                        if (mDetailList.size() >= responsePackage.getCount()) {
                            mRootView.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mRootView.pullComplete(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // CODE_FAIL carries a server message; any other non-success code is
                        // described from its throwable. The page counter is left as it was, so the
                        // next pull asks for the same page.
                        String errorMessage = responsePackage.getCode() == ResultPack.CODE_FAIL ? responsePackage.getResultInfo() : RequestClient.convertErrorMessage(responsePackage.getThrowable());
                        mRootView.showToast(errorMessage);
                        mRootView.pullComplete(null);
                    }
                }, e -> {
                    // Errors thrown by the stream also end the refresh without changing the mode
                    // or the page counter.
                    mRootView.showToast(RequestClient.convertErrorMessage(e));
                    mRootView.pullComplete(null);
                });
    }

    public void clearList() {
        mDetailList.clear();
        // Empties the list at once so the old rows vanish before the new request returns.
        mAdapter.notifyContentDataChange();
    }

    public void onItemClick(int position) {

    }

    public void onDestroy() {
        mModel.onDestroy();
        mRootView = null;
        mModel = null;
    }
    public void onDeptChange(int position) {
        // Redraws the header, then starts a new search from page 1 through the activity.
        mAdapter.notifyHeadDataChange();
        mRootView.doSearch();
    }
}
