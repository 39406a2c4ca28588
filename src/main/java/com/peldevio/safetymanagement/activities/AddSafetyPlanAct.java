/*
 * Form screen for a new safety plan made of a name, an overview and a work-content text. postData
 * checks the three fields in order and builds an AddSafetyPlanRequest with action
 * "AddSafeSolution". Unlike the other add screens, it posts the parameters directly, with no image
 * picker and no multipart body. The call runs on the io scheduler and reports on the main thread,
 * closing the screen on success.
 */
package com.peldevio.safetymanagement.activities;

import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.AddSafetyPlanRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AddSafetyPlanAct extends BaseActivity {

    private AppCompatEditText etName;
    private AppCompatEditText etDes;
    private AppCompatEditText etContent;

    @Override
    protected int initView() {
        return R.layout.act_add_safty_plan;
    }

    @Override
    protected void findViewById() {
        etName = findViewById(R.id.et_name);
        etDes = findViewById(R.id.et_des);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(v -> postData());
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }


    /**
     * Validation stops at the first empty field (name, then overview, then content), so at most
     * one prompt is shown per tap. Whitespace-only input passes.
     */
    public void postData() {
        if (TextUtils.isEmpty(etName.getText().toString())) {
            showToast("请输入方案名称");
            return;
        } else if (TextUtils.isEmpty(etDes.getText().toString())) {
            showToast("请输入方案概述");
            return;
        } else if (TextUtils.isEmpty(etContent.getText().toString())) {
            showToast("请输入工作内容");
            return;
        }
        // This is a literal progress message, not the string resource the other add screens use.
        showProgressDialog("正在提交");
        // Arguments go in as name, content, description, so the overview field is passed last,
        // after the work content.
        AddSafetyPlanRequest request = new AddSafetyPlanRequest(etName.getText().toString(),
                etContent.getText().toString(),
                etDes.getText().toString());
        request.setAction("AddSafeSolution");
        RequestClient.getRequestObservable(getRequestClient().getApi().postSafetyPlan(
                request.getParams(false, true)
        )).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new Consumer<ResultPack>() {
                               @Override
                               public void accept(ResultPack objectResultPack) throws Exception {
                                   dismissProgressDialog();
                                   showToast("新增成功");
                                   finish();
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissProgressDialog();
                                showToast("新增失败");
                            }
                        });


    }
}
