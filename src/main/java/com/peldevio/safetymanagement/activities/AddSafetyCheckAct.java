/*
 * Form screen for a new safety check. Description, checked object and place are validated, then
 * sent with images from an embedded ChooseImageFra as a multipart request with action
 * "AddSafeVerify". The request is built only after all three fields pass. The call runs on the io
 * scheduler and its result returns on the main thread. There the screen closes on success and
 * stays open on failure.
 */
package com.peldevio.safetymanagement.activities;

import android.text.TextUtils;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.AddCheckRequest;
import com.peldevio.safetymanagement.view.chooseImage.ChooseImageFra;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AddSafetyCheckAct extends BaseActivity {

    private TextView et_object;
    private TextView et_addr;
    private TextView et_des;
    private ChooseImageFra chooseImageFra;

    @Override
    protected int initView() {
        return R.layout.act_add_safty_check;
    }

    @Override
    protected void findViewById() {
        et_des = findViewById(R.id.et_des);
        et_object = findViewById(R.id.et_object);
        et_addr = findViewById(R.id.et_addr);
        chooseImageFra = ChooseImageFra.newInstance(3);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, chooseImageFra, "ChooseImageFra").commit();
        findViewById(R.id.btn_submit).setOnClickListener(v -> postData());
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    /**
     * Fields are checked description first, then object, then place, and only the first empty one
     * is reported. A field holding only spaces counts as filled.
     */
    public void postData() {
        if (TextUtils.isEmpty(et_des.getText().toString())) {
            showToast("请输入描述");
            return;
        } else if (TextUtils.isEmpty(et_object.getText().toString())) {
            showToast("请输入检查对象");
            return;
        } else if (TextUtils.isEmpty(et_addr.getText().toString())) {
            showToast("请输入地点");
            return;
        }
        showProgressDialog(getString(R.string.uploading));
        // The constructor takes place, object and description in that positional order, which
        // differs from the validation order. Swapping two arguments would silently store text
        // under the wrong field.
        AddCheckRequest checkRequest = new AddCheckRequest(et_addr.getText().toString(),
                et_object.getText().toString(),
                et_des.getText().toString());
        checkRequest.setAction("AddSafeVerify");
        RequestClient.getRequestObservable(getRequestClient().getApi().postSafetyCheck(
                RequestClient.filesToMultipartBody(checkRequest.getParams(false, true),
                        chooseImageFra.getResult())
        )).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new Consumer<ResultPack>() {
                    @Override
                    public void accept(ResultPack objectResultPack) throws Exception {
                        dismissProgressDialog();
                        showToast("新增成功");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure leaves the activity open with the typed text and picked images
                        // intact, so the user can submit again.
                        dismissProgressDialog();
                        showToast("新增失败");
                    }
                });
    }

}
