/*
 * Runs the area fetch for the activity. It writes the results into the list it shares with the
 * activity, then tells the activity whether there is anything to show. initData must run before
 * getData so the request carries the parent department. onDestroy clears all references.
 */
package com.peldevio.safetymanagement.view.certificatelist;

import android.annotation.SuppressLint;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.model.CertArea;
import com.peldevio.safetymanagement.model.CertDept;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CertificateListPresenter {

    private CertificateListActivity mRootView;
    private CertificateListModel mModel;
    private List<CertArea> mList;

    private CertDept mParentDept;

    public CertificateListPresenter(CertificateListActivity rootView, RequestClient requestClient, List<CertArea> list) {
        this.mRootView = rootView;
        this.mList = list;
        this.mModel = new CertificateListModel(rootView, requestClient);
    }

    public void initData(CertDept parentDept) {
        mParentDept = parentDept;
    }

    /**
     * Each call shows a progress dialog, runs the request on the io scheduler and handles the
     * outcome on the main thread. The subscription is bound to the activity's lifecycle, and every
     * path closes the dialog.
     */
    @SuppressLint("CheckResult")
    public void getData() {
        mRootView.showProgressDialog("正在查询");
        RequestClient.getRequestObservable(mModel.getAreaList(mParentDept))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(result -> {
                    // 1: success, 2: error described by the server's result info
                    if (result.getCode() == ResultPack.CODE_SUCCESS) {
                        List<CertArea> list = result.getData();
                        // The list is refilled in place rather than replaced, because the activity
                        // reads this same instance. A null payload leaves it empty and shows the
                        // no-data view.
                        mList.clear();
                        if (list != null) mList.addAll(list);
                        mRootView.fillView(!mList.isEmpty());
                        mRootView.dismissProgressDialog();
                    } else {
                        // For a failed result, the server's result info is shown. For any other
                        // non-success code, the message is derived from the attached throwable.
                        String msg = result.getCode() == ResultPack.CODE_FAIL
                                ? result.getResultInfo() : RequestClient.convertErrorMessage(result.getThrowable());
                        mRootView.showToast(msg);
                        mRootView.dismissProgressDialog();
                        mRootView.fillView(false);
                    }
                }, error -> {
                    mRootView.dismissProgressDialog();
                    mRootView.showToast(RequestClient.convertErrorMessage(error));
                    mRootView.fillView(false);
                });
    }

    /**
     * Must be the last call, since getData would then hit null references.
     */
    public void onDestroy() {
        mModel.onDestroy();
        mList = null;
        mRootView = null;
        mModel = null;
    }
}
