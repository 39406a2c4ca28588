/*
 * Loads pages of people through the model and writes them into the person list and head flag it
 * shares with the adapter. After each load it refreshes the adapter and tells the fragment how the
 * pull should end. It also routes search-type changes and item clicks back to the fragment.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import android.text.TextUtils;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ScoreManagerPresenter {

    private ScoreManagerFragment mRootView;
    private ScoreManagerModel mModel;
    private ScoreSearchParams mSearchParams;
    /**
     * The next page to request, 1-based. It is reset to 1 on a pull from the top and increased
     * after each successful page.
     */
    private int mPageNum = 1;

    private ListHead mHeadData;
    private List<ScorePerson> mPersonList;
    private ScoreManagerAdapter mAdapter;

    public ScoreManagerPresenter(ScoreManagerFragment rootView, RequestClient requestClient, ScoreSearchParams searchParams, ListHead headData, List<ScorePerson> personList, ScoreManagerAdapter adapter) {
        mRootView = rootView;
        mSearchParams = searchParams;
        mHeadData = headData;
        mPersonList = personList;
        mAdapter = adapter;
        mModel = new ScoreManagerModel(mRootView.getActivity(), requestClient, mSearchParams);
    }

    public void initData() {
        mModel.initData();
    }

    /**
     * When isUp is true, loading restarts at page 1. The request runs on the io scheduler and the
     * result is handled on the main thread.
     */
    public void getDataList(boolean isUp) {
        if (isUp) mPageNum = 1;
        RequestClient.getRequestObservable(mModel.getDataList(mSearchParams, mPageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(result -> {
                    if (result.getCode() == ResultPack.CODE_SUCCESS) {
                        List<ScorePerson> list = result.getData();
                        if (list == null || list.size() == 0) {
                            mRootView.showToast("暂无数据");
                        }
                        // Page 1 replaces the list and later pages are appended, so a refresh
                        // never mixes old and new results.
                        if (mPageNum == 1) mPersonList.clear();
                        if (list != null) mPersonList.addAll(list);
                        mPageNum++;
                        // The empty-state head is shown only when the whole list is empty after
                        // this page, not merely when this page came back empty.
                        mHeadData.setShowEmpty(mPersonList.size() > 0 ? false : true);
                        mAdapter.notifyDataSetChanged();
                        // getCount is compared against the rows loaded so far. For example, with a
                        // count of 45 and 20 rows per page: after page 1 the list holds 20, so
                        // both pull directions stay on; after page 3 it holds 45, so only a pull
                        // from the top remains.
                        if (mPersonList.size() >= result.getCount()) {
                            mRootView.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mRootView.pullComplete(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // If a first load fails with nothing on screen, the empty-state head is
                        // shown instead of a message. Otherwise rows already shown stay and the
                        // error is toasted.
                        if (mPageNum == 1 && mPersonList.size() < 1) {
                            mHeadData.setShowEmpty(true);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A CODE_FAIL result shows the server's text; any other failure code
                            // shows a message built from the attached throwable.
                            mRootView.showToast((result.getCode() == ResultPack.CODE_FAIL ? result.getResultInfo() : RequestClient.convertErrorMessage(result.getThrowable())));
                        }
                        mRootView.pullComplete(null);
                    }
                }, throwable -> {
                    // Errors in the stream itself are toasted too, and the pull is ended so the
                    // spinner stops.
                    mRootView.showToast(RequestClient.convertErrorMessage(throwable));
                    mRootView.pullComplete(null);
                });
    }

    public List<SelectType> getSearchTypeSelect(){
        return mModel.getSearchTypeSelect();
    }

    public void clearList(){
        mPersonList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The word is cleared so an old name is not sent as a unit filter, or the reverse. No reload
     * happens until the next search.
     */
    public void onSearchTypeChange(int type) {
        mSearchParams.setType(type);
        mSearchParams.setWord("");
        mRootView.setSearchTypeShow();
    }

    /**
     * The unit check comes first because a person with no units also has no role id. Both cases
     * show a message, and only a person with a role opens the detail screen.
     */
    public void onItemClick(int position) {
        ScorePerson person = mPersonList.get(position);
        if(person.getDeptList() == null || person.getDeptList().isEmpty()){
            mRootView.showToast("该人员暂无所属单位");
        }else if(TextUtils.isEmpty(person.getRoleId())){
            mRootView.showToast("该人员暂未绑定受训角色");
        }else {
            mRootView.goPersonDetail(person);
        }
    }

    /**
     * After this the presenter holds no fragment or model, so it must not be used again.
     */
    public void onDestroy() {
        mModel.onDestroy();
        mModel = null;
        mRootView = null;
    }
}
