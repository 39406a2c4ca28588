/*
 * Shows one notice's details. The id from the launching intent is sent to the server with action
 * GetAfficheById. On success, fillData copies the returned NotifyBean's fields into the text
 * views, and any failure shows a toast.
 */
package com.peldevio.safetymanagement.activities;

import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.BaseRequest;
import com.peldevio.safetymanagement.model.NotifyBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 通知详情页面
 */

public class NotifyDetailAct extends BaseActivity {

    private TextView tvTitle;
    private TextView tv_content;
    private TextView tv_publish_person;
    private TextView tv_pulish_time;
    private TextView tv_use_time;
    private TextView tv_end_time;
    private TextView tv_important;
    private TextView tv_status;

    @Override
    protected int initView() {
        return R.layout.act_notify_detail;
    }

    @Override
    protected void findViewById() {
        tvTitle = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_publish_person = findViewById(R.id.tv_publish_person);
        tv_pulish_time = findViewById(R.id.tv_pulish_time);
        tv_use_time = findViewById(R.id.tv_use_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_important = findViewById(R.id.tv_important);
        tv_status = findViewById(R.id.tv_status);
        findViewById(R.id.back_button).setOnClickListener(view -> this.finish());
        // The id comes from the intent extra "id" and is sent unchanged as the "Id" request
        // parameter.
        String id = getIntent().getStringExtra("id");
        getData(id);
    }

    private void getData(String id) {
        // The progress dialog is dismissed in both the result and error callbacks, so it never
        // outlives the request.
        showProgressDialog("正在查询...");
        BaseRequest request = new BaseRequest();
        request.setAction("GetAfficheById");
        Map<String, String> map = request.getParams(false, true);
        map.put("Id", id);
        RequestClient.getRequestObservable(getRequestClient().getApi().getNotifyDetail(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack -> {
                    dismissProgressDialog();
                    if (resultPack.getCode() == ResultPack.CODE_SUCCESS) {
                        NotifyBean notifyBean = resultPack.getData();
                        fillData(notifyBean);
                    } else {
                        // CODE_FAIL carries a server message to show; any other non-success code
                        // carries a throwable that RequestClient turns into text.
                        showToast(resultPack.getCode() == ResultPack.CODE_FAIL ? resultPack.getResultInfo() : RequestClient.convertErrorMessage(resultPack.getThrowable()));
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                });
    }

    private void fillData(NotifyBean notifyBean) {
        tvTitle.setText(notifyBean.getTitle());
        tv_content.setText(notifyBean.getContent());
        tv_publish_person.setText(notifyBean.getIssuer());
        tv_pulish_time.setText(notifyBean.getIssueTime());
        tv_use_time.setText(notifyBean.getValidTime());
        tv_end_time.setText(notifyBean.getEndTime());
        // Only 0 reads as not important; any other value shows as important.
        tv_important.setText(notifyBean.getImportant() == 0 ? "不重要" : "重要");
        tv_status.setText(notifyBean.getState());
    }
}
