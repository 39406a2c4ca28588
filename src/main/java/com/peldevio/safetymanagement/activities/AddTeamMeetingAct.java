/*
 * Form screen that submits a team meeting record. Team, place and description are validated, then
 * sent with images from an embedded ChooseImageFra as a multipart request with action
 * "AddBeforeOrAfterWorkMeeting". The request runs on the io scheduler and delivers on the main
 * thread. Success shows a toast and closes the screen. Failure shows a toast and leaves the form
 * filled in.
 */
package com.peldevio.safetymanagement.activities;

import android.text.TextUtils;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.AddTeamMeetingRequest;
import com.peldevio.safetymanagement.view.chooseImage.ChooseImageFra;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AddTeamMeetingAct extends BaseActivity {

    private TextView et_team;
    private ChooseImageFra chooseImageFra;
    private TextView et_addr;
    private TextView et_des;

    @Override
    protected int initView() {
        return R.layout.act_add_team_meeting;
    }

    @Override
    protected void findViewById() {
        et_des = findViewById(R.id.et_des);
        et_team = findViewById(R.id.et_team);
        et_addr = findViewById(R.id.et_addr);
        // A new picker is created each time findViewById runs and replaces whatever fragment is in
        // R.id.fl under the same tag. commit() applies the transaction asynchronously, so the
        // picker is attached only once the fragment manager executes it.
        chooseImageFra = ChooseImageFra.newInstance(3);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, chooseImageFra, "ChooseImageFra").commit();
        findViewById(R.id.btn_submit).setOnClickListener(v -> postData());
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }


    /**
     * Checks run team, place, description. The first empty one returns early with a prompt, and
     * nothing is uploaded in that case.
     */
    public void postData() {
        if (TextUtils.isEmpty(et_team.getText().toString())) {
            showToast("请输入班组");
            return;
        } else if (TextUtils.isEmpty(et_addr.getText().toString())) {
            showToast("请输入地点");
            return;
        } else if (TextUtils.isEmpty(et_des.getText().toString())) {
            showToast("请输入描述");
            return;
        }
        showProgressDialog(getString(R.string.uploading));
        // The constructor order is place, team, description, which is not the validation order.
        AddTeamMeetingRequest teamMeetingRequest = new AddTeamMeetingRequest(
                et_addr.getText().toString(),
                et_team.getText().toString(),
                et_des.getText().toString());
        teamMeetingRequest.setAction("AddBeforeOrAfterWorkMeeting");
        RequestClient.getRequestObservable(getRequestClient().getApi().postTeamMeeting(
                RequestClient.filesToMultipartBody(teamMeetingRequest.getParams(false, true),
                        chooseImageFra.getResult())
        )).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new Consumer<ResultPack>() {
                    @Override
                    public void accept(ResultPack objectResultPack) throws Exception {
                        // The progress dialog is dismissed in both handlers, so it never outlives
                        // the request.
                        dismissProgressDialog();
                        showToast("新增成功");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        showToast("新增失败");
                    }
                });

    }
}
