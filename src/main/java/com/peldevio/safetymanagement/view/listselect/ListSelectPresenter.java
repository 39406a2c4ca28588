/*
 * Loads the rules through the model and keeps the shared flattened list in step with the adapter:
 * heads in order, with each expanded head's sub rows placed directly after it. Pulls run the
 * request off the main thread and update the list and pull state on it. Taps on heads toggle their
 * sub rows, and taps on sub rows hand the raw SubItem back to the activity. initData must run
 * before getDataList, since the stored ids feed the request.
 */
package com.peldevio.safetymanagement.view.listselect;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ListSelectPresenter {

    private ListSelectActivity mRootView;
    private ListSelectModel mModel;
    private ListSelectAdapter mAdapter;
    private List<SelectItem> mDataList;
    private String mPersonId;
    private String mDeptId;

    public ListSelectPresenter(ListSelectActivity rootView, RequestClient requestClient, List<SelectItem> dataList, ListSelectAdapter adapter) {
        this.mRootView = rootView;
        this.mDataList = dataList;
        this.mAdapter = adapter;
        // The activity is passed as the model's Context.
        this.mModel = new ListSelectModel(rootView, requestClient, mDataList);
    }

    public void initData(String personId, String deptId) {
        this.mPersonId = personId;
        this.mDeptId = deptId;
        mModel.initData();
    }

    public void getDataList() {
        // The request runs on the io scheduler and the result is handled on the main thread.
        RequestClient.getRequestObservable(mModel.getDataList(mPersonId, mDeptId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(result -> {
                    if (result.getCode() == ResultPack.CODE_SUCCESS) {
                        List<SelectItem> dataList = result.getData();
                        // An empty or null result still clears the list, so old rows do not stay
                        // on screen.
                        if (dataList == null || dataList.size() == 0) {
                            mRootView.showToast("暂无数据");
                        }
                        // Clearing also drops any expanded sub rows; heads from the new data start
                        // collapsed, because isExpand defaults to false.
                        mDataList.clear();
                        if (dataList != null) {
                            mDataList.addAll(dataList);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRootView.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        // CODE_FAIL shows the server's result info; any other non-success code
                        // takes its message from the attached throwable.
                        String errorMsg = null;
                        if (result.getCode() == ResultPack.CODE_FAIL) {
                            errorMsg = result.getResultInfo();
                        } else {
                            errorMsg = RequestClient.convertErrorMessage(result.getThrowable());
                        }
                        mRootView.showToast(errorMsg);
                        mRootView.pullComplete(null);
                    }
                }, throwable -> {
                    // Stream errors show a message and end the refresh without changing the pull
                    // mode.
                    mRootView.showToast(RequestClient.convertErrorMessage(throwable));
                    mRootView.pullComplete(null);
                });
    }

    public void onItemClick(int position) {
        // The position indexes the same flattened list the adapter reads, so it covers both head
        // and sub rows.
        SelectItem selectItem = mDataList.get(position);
        if (selectItem.isHead()) {
            expandOrCollapse(selectItem.isExpand(), position, selectItem);
        } else {
            mRootView.onItemSelect(selectItem.getRawSubItem());
        }
    }

    /**
     * 展开或收起标题项
     */
    private void expandOrCollapse(boolean isExpand, int position, SelectItem selectItem) {
        // Collapsing removes the cached sub row instances; SelectItem does not override equals, so
        // removeAll matches exactly those objects. For a head at position 2 with 3 subs, rows 3 to
        // 5 are removed.
        if (isExpand) {
            selectItem.setExpand(false);
            mAdapter.notifyItemChanged(position);
            List<SelectItem> subList = selectItem.getSubList();
            if (subList != null && !subList.isEmpty()) {
                mDataList.removeAll(subList);
                mAdapter.notifyItemRangeRemoved(position + 1, subList.size());
            }
        } else {
            selectItem.setExpand(true);
            mAdapter.notifyItemChanged(position);
            List<SelectItem> subList = selectItem.getSubList();
            // Sub rows are built on first expand and cached on the head, so later expands reuse
            // the same instances that a collapse can find and remove.
            if (subList == null) {
                subList = mModel.convertSubList(selectItem.getRawSubList());
                selectItem.setSubList(subList);
            }
            if (!subList.isEmpty()) {
                // Inserting at position + 1 keeps the subs directly below their head.
                mDataList.addAll(position + 1, subList);
                // For a head at position 0 with 2 subs, rows 1 and 2 are reported as inserted.
                mAdapter.notifyItemRangeInserted(position + 1, subList.size());
            }
        }
    }


    /**
     * The adapter and list references stay, and the model and activity are released.
     */
    public void onDestroy() {
        mModel.onDestroy();
        mRootView = null;
        mModel = null;
    }
}
