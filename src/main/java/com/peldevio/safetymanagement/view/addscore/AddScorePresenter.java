/*
 * Drives the add-score screen between the activity and AddScoreModel. setClassify stores the
 * chosen rule, copies its fields into the shared AddScore, refreshes the view and fetches the
 * current score. submitAdd validates the input and sends the addition. Both requests run on the io
 * scheduler, deliver on the main thread and dismiss the progress dialog on success, server failure
 * or error alike. mClassifyItem is set only by setClassify, and both requests use its id.
 */
package com.peldevio.safetymanagement.view.addscore;

import android.text.TextUtils;

import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.view.listselect.SubItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AddScorePresenter {

    private AddScoreActivity mRootView;
    private AddScoreModel mModel;
    private AddScore mAddScore;
    /**
     * Rule last returned by the list screen; its id keys both requests and its standard score
     * feeds the current score.
     */
    private SubItem mClassifyItem;

    public AddScorePresenter(AddScoreActivity rootView, RequestClient client, AddScore addScore) {
        this.mRootView = rootView;
        this.mAddScore = addScore;
        mModel = new AddScoreModel(rootView,client,this.mAddScore);
    }

    public void initData(String personId, String deptId) {
        mAddScore.setPersonId(personId);
        mAddScore.setDeptId(deptId);
        mModel.initData();
    }

    public void submitAdd() {
        if (!verifyData()){
            return;
        }
        mRootView.showProgressDialog("正在提交");
        RequestClient.getRequestObservable(mModel.submitAdd(mClassifyItem.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(pack -> {
                            mRootView.dismissProgressDialog();
                            // The success toast is followed by exitView(true), which posts the
                            // change event and closes the screen.
                            if (pack.getCode() == ResultPack.CODE_SUCCESS){
                                mRootView.showToast("新增积分成功");
                                mRootView.exitView(true);

                            }else {
                                // CODE_FAIL carries the server's own message; any other
                                // non-success code is turned into text from the packed throwable.
                                String message = pack.getCode() == ResultPack.CODE_FAIL? pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable());
                                mRootView.showToast(message);
                            }
                }, e -> {
                            mRootView.dismissProgressDialog();
                            mRootView.showToast(RequestClient.convertErrorMessage(e));
                        }
                );
    }

    private boolean verifyData() {
        if (TextUtils.isEmpty(mAddScore.getClassify())){
            mRootView.showToast("请选择考核标准");
            return false;
        }
        if (TextUtils.isEmpty(mAddScore.getContent())){
            mRootView.showToast("请选择考核内容");
            return false;
        }
        // The activity stores invalid or non-positive input as 0, so this check catches it and
        // names the count by rule type.
        if (mAddScore.getInputNum() < 1){
            mRootView.showToast("请输入正确的"+(mAddScore.isBreak()?"违反":"遵守")+"次数");
            return false;
        }
        return true;
    }

    private void getNowScore() {
        mRootView.showProgressDialog("查询当前分数");
        RequestClient.getRequestObservable(mModel.getCurrentScore(mClassifyItem.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(pack -> {
                            mRootView.dismissProgressDialog();
                            if (pack.getCode() == ResultPack.CODE_SUCCESS){
                                CurrentScore data = pack.getData();
                                if (data != null){
                                    int currentScore = data.getCurrentScore();
                                    // A deducting rule adds the current value to the standard
                                    // score, and any other rule subtracts it. With standard 10 and
                                    // current 3, a deducting rule shows 13 and an adding rule
                                    // shows 7.
                                    if (mAddScore.isBreak()){
                                        mAddScore.setNowScore(mClassifyItem.getStandardScore()+currentScore);
                                    }else {
                                        mAddScore.setNowScore(mClassifyItem.getStandardScore()-currentScore);
                                    }
                                    mRootView.refreshNowScore();
                                }else {
                                    mRootView.showToast("当前分值请求错误");
                                }
                            }else {
                                String message = pack.getCode() == ResultPack.CODE_FAIL? pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable());
                                mRootView.showToast(message);
                            }
                        }, e -> {
                            mRootView.dismissProgressDialog();
                            mRootView.showToast(RequestClient.convertErrorMessage(e));
                        }
                );
    }

    protected void setClassify(SubItem item) {
        mClassifyItem = item;
        mAddScore.setBreak(item.isBreakScore());
        mAddScore.setClassify(item.getClassify());
        mAddScore.setContent(item.getContent());
        mAddScore.setStandardValue(item.getStandardScore());
        // Builds the readable standard from the rule's type, times and single score. A deducting
        // rule with times 2 and single score 5 reads as: deduct, violated 2 times, deduct 5
        // points.
        String standard = (item.isBreakScore() ? "扣分" : "加分") + "，" +
                (item.isBreakScore() ? "违反" : "遵守") + item.getTimes() + "次，" +
                (item.isBreakScore() ? "扣" : "加") + item.getOnceScore() + "分。";
        mAddScore.setStandard(standard);
        mRootView.refreshClassify();
        // The view shows the rule first; the current score request then updates the score row when
        // it returns.
        getNowScore();
    }

    public void onDestroy() {
        mModel.onDestroy();
        // Only the view and model are cleared; the shared AddScore and the chosen rule stay
        // referenced.
        this.mRootView = null;
        this.mModel = null;
    }
}
