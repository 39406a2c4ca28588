/*
 * Loads the department list and keeps the shared list in step with the screen. getData shows a
 * progress dialog, runs the model's request on an IO thread and handles the ResultPack on the main
 * thread. On success it replaces the list contents in place and shows the content or the
 * placeholder. A fail code or an error shows a toast and the placeholder. onItemClick maps a row
 * position to an item, and onDestroy drops the activity and model.
 */
package com.peldevio.safetymanagement.view.certificatemain;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.model.CertDept;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CertificateMainPresenter {
    private CertificateMainActivity mRootView;
    private CertificateMainModel mModel;
    private List<CertDept> mList;
    private CertDeptAdapter mAdapter;

    public CertificateMainPresenter(CertificateMainActivity rootView, RequestClient requestClient
            , List<CertDept> mList, CertDeptAdapter mAdapter) {
        this.mRootView = rootView;
        this.mList = mList;
        this.mAdapter = mAdapter;
        this.mModel = new CertificateMainModel(rootView, requestClient);
    }

    public void getData() {
        mRootView.showProgressDialog("正在查询");
        RequestClient.getRequestObservable(mModel.getDeptList())
                .subscribeOn(Schedulers.io())               //subscribeOn设置被观察者的线程，多次指定以第一次为准。
                .observeOn(AndroidSchedulers.mainThread())  //observeOn设置观察者的线程，可以指定多次。
                .as(mRootView.bindLifecycle())
                .subscribe(pack -> {
                    if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                        List<CertDept> list = pack.getData();
                        // The list is cleared and refilled rather than swapped because the adapter
                        // holds this same instance. A null payload leaves it empty, which then
                        // shows the no-data view.
                        mList.clear();
                        if (list != null) {
                            mList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();

                        mRootView.fillView(!mList.isEmpty());
                        mRootView.dismissProgressDialog();
                    } else {
                        // CODE_FAIL carries a server message. Any other non-success code falls
                        // back to converting the attached throwable.
                        String msg = pack.getCode() == ResultPack.CODE_FAIL
                                ? pack.getResultInfo()
                                : RequestClient.convertErrorMessage(pack.getThrowable());
                        mRootView.showToast(msg);
                        mRootView.dismissProgressDialog();
                        mRootView.fillView(false);
                    }
                }, throwable -> {
                    mRootView.showToast(RequestClient.convertErrorMessage(throwable));
                    mRootView.dismissProgressDialog();
                    mRootView.fillView(false);
                });
    }

    protected void onItemClick(int position) {
        // Stale or bad positions are ignored, e.g. position 5 in a list of 3 items, as are null
        // entries.
        if (position >= 0 && position < mList.size()) {
            CertDept item = mList.get(position);
            if (item != null) {
                mRootView.showItemDetail(item);
            }
        }
    }

    /**
     * getData and onItemClick must not be called after this, since the view and model references
     * are null.
     */
    public void onDestroy() {
        this.mModel.onDestroy();
        this.mRootView = null;
        this.mModel = null;
    }
}
