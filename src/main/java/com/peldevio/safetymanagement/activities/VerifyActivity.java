/*
 * Lets a user enter an identity number of up to 18 characters, checks it with the server's "sfyz"
 * action, and acts on the returned mode. findViewById wires the length cap on the input, the
 * throttled search and back buttons, and a layout listener that tracks keyboard height. doSearch
 * sends the request on an IO thread and stores user types and departments locally when the mode
 * allows registration. It then calls showDialog on the main thread, which either returns the
 * account to the caller, opens RegisterActivity, or only closes. mKeyboardHeight, set by the
 * layout listener, is read by showToast to lift toasts above the soft keyboard.
 */
package com.peldevio.safetymanagement.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.request.IdentityRequest;
import com.peldevio.safetymanagement.model.Dept;
import com.peldevio.safetymanagement.model.SfyzResult;
import com.peldevio.safetymanagement.model.UserType;
import com.peldevio.safetymanagement.utils.StrUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.widget.ClearableEditText;
import com.jakewharton.rxbinding2.view.RxView;
import com.litesuits.orm.db.DataBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 身份认证
 */
public class VerifyActivity extends BaseActivity {
    /**
     * Mode codes in the server result. showDialog treats any other value, 1 included, as a server
     * error.
     */
    private static final int MODE_REGISTERED = 0;
    private static final int MODE_CAN_REGISTER = 2;
    private static final int MODE_APPLYING = 3;

    /**
     * Shared application database. saveSfyzToDB replaces whole tables in it.
     */
    private DataBase mDB = BaseApplication.liteDataBase;
    /**
     * Gap between the window's root height and this layout's height, refreshed on each layout
     * pass. It is 0 until the first pass and is used as the toast's vertical offset.
     */
    private int mKeyboardHeight;
    private ClearableEditText mInputText;
    private Button mSearchButton;
    /**
     * Read from the "from" extra, defaulting to 0. Only the value 1 switches the title and input
     * hint to the registration texts.
     */
    private static int mFrom;//为1时是注册

    @Override
    protected int initView() {
        return R.layout.activity_verify;
    }

    @Override
    protected void findViewById() {
        mFrom = getIntent().getIntExtra("from", 0);

        mInputText = findViewById(R.id.search_input);
        mSearchButton = findViewById(R.id.search_confirm_button);
        TextView title = findViewById(R.id.main_title);
        if (mFrom == 1) {
            title.setText(R.string.identity_check);
            mInputText.setHint(R.string.register_input_hint);
        }

        //动态监听键盘高度变化
        final View rootView = findViewById(R.id.view_root);
        // Runs on every global layout. If the root view is 1920 px tall and this layout is 1200
        // px, mKeyboardHeight becomes 720.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int rootViewHeight = rootView.getRootView().getHeight();
            int viewHeight = rootView.getHeight();
            mKeyboardHeight = rootViewHeight - viewHeight;
        });

        //EditText输入监听
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span. Pasting 20 characters keeps
                // the first 18 and shows the hint. setText re-enters this watcher with 18
                // characters, so the cut happens only once.
                String input = mInputText.getText().toString();
                if (input.length() > 18) {
                    //截取
                    mInputText.setText(input.substring(0, 18));
                    showToast(R.string.verify_identity_num_hint);
                }
                // Puts the caret at the end, where it belongs after a truncating setText.
                mInputText.setSelection(mInputText.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //Search按钮点击
        RxView.clicks(mSearchButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    // throttleFirst above passes the first click and drops any others within 800
                    // ms, so one tap sends one search. Empty input gets one error, and input that
                    // fails StrUtils.isIdentityId gets the length error.
                    String input = mInputText.getText().toString();
                    if (TextUtils.isEmpty(input)) {
                        mInputText.setError(getString(R.string.empty_num_hint));
                    } else if (StrUtils.isIdentityId(input)) {
                        doSearch(input);
                    } else {
                        mInputText.setError(getString(R.string.wrong_num_length_hint));
                    }
                });
        //头部返回按钮
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> finish());
    }

    private void doSearch(final String identityId) {
        // The progress dialog is dismissed on both the success path and the error path below.
        showProgressDialog(getString(R.string.searching));
        IdentityRequest verifyReq = new IdentityRequest();
        verifyReq.setAction("sfyz");
        verifyReq.setIdentifyID(identityId);

        // map runs on the IO scheduler, so the database write for mode 2 happens off the main
        // thread and before the result reaches the UI. observeOn moves the subscriber back to the
        // main thread for the dialogs.
        getRequestClient().getApi().getSfyzResult(verifyReq.getParams(false, false))
                .subscribeOn(Schedulers.io())
                .map(sfyzResult -> {
                    int mode = sfyzResult.getMode();
                    if (mode == MODE_CAN_REGISTER) {
                        //若可注册，则将帐号类型和部门数据保存到数据库中
                        saveSfyzToDB(sfyzResult);
                    }
                    return sfyzResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(sfyzResult -> {
                    dismissProgressDialog();
                    showDialog(sfyzResult.getMode(), identityId, sfyzResult);
                }, e -> {
                    dismissProgressDialog();
                    // The message here is a String, which goes to a different showToast than the
                    // resource-id version in this class.
                    showToast(RequestClient.convertErrorMessage(e));
                });
    }

    /**
     * Picks a layout by mode: 0 and 2 get two buttons, 3 gets one. Any other mode shows a toast
     * and returns without showing a dialog. Touching outside the dialog does not close it, so the
     * buttons decide what happens next.
     */
    private void showDialog(int mode, String identityId, SfyzResult sr) {
        String userName = sr.getUseraccount();
        final Dialog dialog = new Dialog(VerifyActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mode == MODE_REGISTERED || mode == MODE_CAN_REGISTER) {
            //已注册或是可注册
            dialog.setContentView(R.layout.dialog_two_button);
            TextView text = dialog.findViewById(R.id.dialog_text);
            Button okButton = dialog.findViewById(R.id.dialog_ok_button);
            Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
            if (mode == MODE_REGISTERED) {//显示信息并返回登录界面
                text.setText(String.format(getString(R.string.message_registered), userName));
                okButton.setText(R.string.ok);
                cancelButton.setText(R.string.cancel);
                okButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Ends this screen with the account from the result, letting the caller fill
                    // in its login field.
                    returnLogin(userName);
                });
                cancelButton.setOnClickListener(v -> dialog.dismiss());
            } else if (mode == MODE_CAN_REGISTER) {//显示信息并跳转到注册界面
                text.setText(R.string.message_unapply);
                okButton.setText(R.string.ok);
                cancelButton.setText(R.string.cancel);
                okButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    // This activity is not finished, so going back from registration returns here.
                    goRegister(MODE_CAN_REGISTER, identityId);
                });
                cancelButton.setOnClickListener(v -> dialog.dismiss());
            }
        } else if (mode == MODE_APPLYING) {
            //正在申请中
            dialog.setContentView(R.layout.dialog_one_button);
            TextView text = dialog.findViewById(R.id.dialog_text);
            Button okButton = dialog.findViewById(R.id.dialog_ok_button);
            if (mode == MODE_APPLYING) {//OK->关闭对话框
                text.setText(String.format(getString(R.string.message_apply_process), userName));
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(v -> dialog.dismiss());
            }
        } else {
            //ToastShort 提示服务器Error信息
            showToast(R.string.server_error);
            return;
        }

        dialog.show();

        // Once the dialog is shown, its window width is set to 504 standard pixels, scaled by
        // Tools.stdPx2pxInWidth.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = Tools.stdPx2pxInWidth(this, 504);
        dialogWindow.setAttributes(params);
    }

    /**
     * 清除旧的帐号类型和部门数据后保存新的数据
     *
     * @param sr result
     */
    private void saveSfyzToDB(SfyzResult sr) {
        // Tables are cleared before saving. A null or empty list leaves that table empty, not
        // holding the old rows.
        mDB.delete(UserType.class);
        List<UserType> utList = sr.getUsertypelist();
        if (utList != null && utList.size() > 0) {
            mDB.save(utList);
        }

        mDB.delete(Dept.class);
        List<Dept> deptList = sr.getDeptlist();
        if (deptList != null && deptList.size() > 0) {
            mDB.save(deptList);
        }
    }

    /**
     * The caller receives RESULT_OK with an "account" extra in its activity result.
     */
    private void returnLogin(String account) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void goRegister(int mode, String identityId) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("identity", identityId);
        // In this class the mode is always MODE_CAN_REGISTER (2).
        intent.putExtra("reg_type", mode);
        startActivity(intent);
    }

    /**
     * Shows the toast at the bottom center, raised by the keyboard height plus 5 dp. With a 720 px
     * keyboard at density 3, 5 dp is 15 px, so the y offset is 735.
     */
    private void showToast(int res) {
        final int distance = 5;//算上距底部的5dp进行显示Toast
        Toast toast = Toast.makeText(this, res, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mKeyboardHeight + Tools.dp2px(this, distance));
        toast.show();
    }

}
