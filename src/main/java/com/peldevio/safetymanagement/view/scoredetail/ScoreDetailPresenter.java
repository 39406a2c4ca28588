/*
 * Drives loading for the score detail screen. It asks the model for a page of entries and runs the
 * request on an IO thread. Back on the main thread it merges the results into the shared list,
 * updates the header score, notifies the adapter and tells the activity whether more pages remain.
 * A department change updates the header and restarts the search through the activity.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.view.scoremanager.ScorePerson;
import com.peldevio.safetymanagement.view.scoremanager.model.result.RawScoreDept;
import com.peldevio.safetymanagement.widget.bottomselect.SelectData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ScoreDetailPresenter {

    private ScoreDetailActivity mRootView;

    private ScoreDetailModel mModel;

    private ScoreDetailAdapter mAdapter;

    /**
     * Next page to request: reset to 1 on a clean reload and incremented after each successful
     * response.
     */
    private int mPageNum = 1;

    private DetailHead mHeadData;

    private ScorePerson mScorePerson;

    private List<ScoreDetail> mDetailList;

    public ScoreDetailPresenter(ScoreDetailActivity rootView, RequestClient requestClient,
                                DetailHead headData, List<ScoreDetail> detailList, ScoreDetailAdapter adapter) {
        mRootView = rootView;
        mHeadData = headData;
        mDetailList = detailList;
        mAdapter = adapter;
        mModel = new ScoreDetailModel(rootView, requestClient, mHeadData, mDetailList);
    }

    public void initData(ScorePerson person) {
        mScorePerson = person;
        mModel.initData(mScorePerson);
    }

    /**
     * true reloads from page 1; false continues from mPageNum.
     */
    public void getDataList(boolean isCleanList) {
        if (isCleanList) {
            mPageNum = 1;
        }
        RequestClient.getRequestObservable(mModel.getDataList(mHeadData, mPageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(result -> {
                    if (result.getCode() == ResultPack.CODE_SUCCESS) {
                        ScoreDetailResult data = result.getData();
                        List<ScoreDetail> list = null;
                        if (data != null) {
                            mHeadData.setScore(data.getCurrentScore());
                            list = data.getResultList();
                        }
                        // An empty page shows a toast but processing continues, so on page 1 the
                        // list is still cleared.
                        if (list == null || list.size() == 0) {
                            mRootView.showToast("暂无数据");
                        }
                        // Page 1 replaces the list and later pages append; mPageNum is checked
                        // here, before the increment below.
                        if (mPageNum == 1) {
                            mDetailList.clear();
                        }
                        if (list != null) {
                            mDetailList.addAll(list);
                        }
                        mPageNum++;
                        mAdapter.notifyDataSetChanged();
                        // getCount is the server's total. With a count of 45 and 20 rows per page,
                        // the list holds 40 after page 2 and mode stays BOTH; after page 3 it
                        // holds 45 and only pull from start remains.
                        if (mDetailList.size() >= result.getCount()) {
                            mRootView.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mRootView.pullComplete(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // A CODE_FAIL response shows the server's message; any other code that is
                        // not success shows a message converted from the attached throwable.
                        mRootView.showToast(result.getCode() == ResultPack.CODE_FAIL ?
                                result.getResultInfo() :
                                RequestClient.convertErrorMessage(result.getThrowable()));
                        // A null mode keeps the current mode, so the failed page can be requested
                        // again.
                        mRootView.pullComplete(null);
                    }
                }, error -> {
                    mRootView.showToast(RequestClient.convertErrorMessage(error));
                    mRootView.pullComplete(null);
                });
    }

    public List<SelectData> getDeptSelectList() {
        return mModel.getDeptSelectList();
    }

    /**
     * Empties the shared list before a new search, so the old rows disappear before the reload
     * finishes.
     */
    public void clearList() {
        mDetailList.clear();
        mAdapter.notifyContentDataChange();
    }

    /**
     * pos indexes the person's department list. The role changes along with the department, then
     * the header is redrawn and the search restarts.
     */
    public void onDeptChange(int pos) {
        RawScoreDept dept = mModel.getRawDept(pos);
        mHeadData.setDeptName(dept.getName());
        mHeadData.setDeptId(dept.getId());
        mHeadData.setStdRole(dept.getRoleName());
        mAdapter.notifyHeadDataChange();
        mRootView.doSearch();
    }

    public void onItemClick(int pos) {

    }

    /**
     * The activity calls this from its onDestroy; the model and view references are dropped after
     * the model clears its own.
     */
    public void onDestroy() {
        mModel.onDestroy();
        mRootView = null;
        mModel = null;
    }

}
