/*
 * Form screen that records a new safety activity. Three text fields are checked in order, then
 * their text and the images picked in an embedded ChooseImageFra are sent as one multipart upload.
 * findViewById wires the views and buttons. postData validates the fields and builds an
 * AddActiveRequest with action "AddSafeExercise". The call runs on the io scheduler and reports
 * back on the main thread. Success closes the screen, and failure keeps it open with the entered
 * data.
 */
package com.peldevio.safetymanagement.activities;

import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.AddActiveRequest;
import com.peldevio.safetymanagement.view.chooseImage.ChooseImageFra;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AddSafetyActiveAct extends BaseActivity {

    private AppCompatEditText etName;
    private AppCompatEditText etTheme;
    private AppCompatEditText etSum;
    /**
     * getResult() is read only when submitting, so whatever images are picked at that moment are
     * the ones uploaded.
     */
    private ChooseImageFra chooseImageFra;

    @Override
    protected int initView() {
        return R.layout.act_add_safty_active;
    }

    @Override
    protected void findViewById() {
        etName = findViewById(R.id.et_name);
        etTheme = findViewById(R.id.et_theme);
        etSum = findViewById(R.id.et_summary);
        chooseImageFra = ChooseImageFra.newInstance(3);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, chooseImageFra, "ChooseImageFra").commit();
        findViewById(R.id.btn_submit).setOnClickListener(v -> postData());
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    /**
     * Only the first empty field is reported. With name and theme both blank, only the name prompt
     * appears and nothing is sent. TextUtils.isEmpty tests for zero length, so text of only spaces
     * passes.
     */
    public void postData() {
        if (TextUtils.isEmpty(etName.getText().toString())) {
            showToast("请输入活动名称");
            return;
        } else if (TextUtils.isEmpty(etTheme.getText().toString())) {
            showToast("请输入活动主题");
            return;
        } else if (TextUtils.isEmpty(etSum.getText().toString())) {
            showToast("请输入活动小结");
            return;
        }
        showProgressDialog(getString(R.string.uploading));
        AddActiveRequest addActiveRequest = new AddActiveRequest();
        addActiveRequest.setAction("AddSafeExercise");
        addActiveRequest.setTitle(etName.getText().toString());
        addActiveRequest.setSubject(etTheme.getText().toString());
        addActiveRequest.setDescription(etSum.getText().toString());
        // Any emitted ResultPack counts as success without its contents being inspected. Both
        // handlers dismiss the progress dialog first, so it never stays up after the call ends.
        RequestClient.getRequestObservable(getRequestClient().getApi().postSafetyActive(
                RequestClient.filesToMultipartBody(addActiveRequest.getParams(false, true),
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
                        dismissProgressDialog();
                        showToast("新增失败");
                    }
                });
    }
}
