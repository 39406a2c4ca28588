/*
 * Shows a registration form, checks it and sends it to the server as an "apply" request, then
 * reports the outcome in a dialog. findViewById wires the fields and throttled buttons. The user
 * type and department are picked in SelectOneActivity and come back through onActivityResult into
 * the code and id fields. A register tap runs prepareRegOrApply, which snapshots the fields with
 * getInput, validates with checkInput, then calls doApply, whose response picks the showDialog
 * variant. The launching intent's "reg_type" changes the dialog wording. A layout listener keeps
 * mKeyboardHeight current so showToast can lift toasts above the keyboard.
 */
package com.peldevio.safetymanagement.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.RegisterRequest;
import com.peldevio.safetymanagement.utils.Log;
import com.peldevio.safetymanagement.utils.StrUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.widget.ClearableEditText;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity {
    /**
     * One request code serves both pickers; the returned "data_type" extra tells onActivityResult
     * which selection came back.
     */
    private static final int REQ_SELECT = 1;
    /**
     * Read from the "reg_type" extra, default 0. In showDialog, 2 shows the server's message on
     * success, 1 uses the register_fail text on failure, and any other value uses apply_fail.
     */
    private int mType;

    private TextView         titleText;
    private LinearLayout     buttonBlock;
    private ClearableEditText accountText;
    private ClearableEditText identityInput;
    private ClearableEditText nameInput;
    private TextView         userTypeText;
    private TextView         deptText;
    private ClearableEditText telText;
    private ClearableEditText pwdText;
    private ClearableEditText pwdReText;
    private ClearableEditText etToolNum;

    /**
     * userTypeCode and deptTypeId are set only by onActivityResult. Until a selection returns they
     * stay null, which checkApplyInput treats as empty.
     */
    private String userTypeName;
    private String userTypeCode;
    private String deptTypeName;
    private String deptTypeId;
    /**
     * The text fields below are copied from the views by getInput before every attempt, so a retry
     * sees the latest edits.
     */
    private String account;
    private String name;
    private String tel;
    private String pwd;
    private String rePwd;
    private String identity;

    /**
     * Kinds passed to showDialog: REG_NETWORK_ERROR gets a two-button retry dialog, and the other
     * two share a one-button dialog.
     */
    private final int REG_NETWORK_ERROR = 1;
    private final int REG_FAIL          = 2;
    private final int REG_SUCCESS       = 3;
    /**
     * Pixel gap between the window's root view and view_root, treated as the keyboard height. It
     * is 0 until the first layout pass.
     */
    private int mKeyboardHeight;

    @Override
    protected int initView() {
        return R.layout.activity_register;
    }

    @Override
    protected void findViewById() {
        Intent intent = getIntent();
        mType = intent.getIntExtra("reg_type", 0);
        // A non-empty value fills and locks identityInput, whose text getInput reads.
        identity = intent.getStringExtra("identity");

        View rootView = findViewById(R.id.view_root);
        // Runs on every layout pass, so the value follows the keyboard opening and closing. For
        // example, a root of 1920 px over a content view of 1100 px gives 820.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int viewHeight = rootView.getHeight();
            int rootViewHeight = rootView.getRootView().getHeight();
            mKeyboardHeight = rootViewHeight - viewHeight;
        });

        titleText = findViewById(R.id.main_title);
        titleText.setText(R.string.message_title_register);
        buttonBlock = findViewById(R.id.button_block);
        final Button registerButton = findViewById(R.id.register_button);
        registerButton.setText(R.string.message_title_register);
        identityInput = findViewById(R.id.identity_input);
        if (!TextUtils.isEmpty(identity)) {
            identityInput.setText(identity);
            identityInput.setFocusable(false);
        }
        nameInput = findViewById(R.id.name_input);
        userTypeText = findViewById(R.id.type_text);
        deptText = findViewById(R.id.dept_text);
        telText = findViewById(R.id.tel_input);
        accountText = findViewById(R.id.account_input);
        pwdText = findViewById(R.id.pwd_input);
        pwdReText = findViewById(R.id.pwd_re_input);
        etToolNum = findViewById(R.id.et_tool_num);

        // Strips characters that StrUtils.stringFilter removes. Calling setText inside
        // onTextChanged fires this watcher again, and that nested pass ends once the filter leaves
        // the text unchanged.
        accountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = accountText.getText().toString();
                String filtered = StrUtils.stringFilter(input);
                Log.d("StrUtils", "S: " + s + " start: " + start + " before: " + before + " count: " + count);
                if (!input.equals(filtered)) {
                    accountText.setText(filtered);
                    showToast(R.string.wrong_char_hint);
                }
                //设置新的光标所在位置
                accountText.setSelection(accountText.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // throttleFirst accepts a tap, then ignores further taps for 800 ms. A double tap
        // therefore cannot open two pickers or send two requests.
        RxView.clicks(findViewById(R.id.ll_user_type)).throttleFirst
                (800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            // 1 selects the user type and 2 the department. SelectOneActivity receives this number
            // and it comes back as "data_type".
            openSelect(1);
        });
        RxView.clicks(findViewById(R.id.ll_dept_type)).throttleFirst
                (800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            openSelect(2);
        });
        RxView.clicks(registerButton).throttleFirst
                (800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            prepareRegOrApply();
        });
        RxView.clicks(findViewById(R.id.cancel_button)).throttleFirst
                (800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> finish());
        RxView.clicks(findViewById(R.id.ly_back_button)).throttleFirst
                (800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> onBackPressed());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only REQ_SELECT with RESULT_OK is handled, so a cancelled picker keeps any earlier choice.
     * setError(null) clears the error checkApplyInput may have placed on that row. An unknown
     * data_type changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//回调
        if (requestCode == REQ_SELECT) {
            if (resultCode == RESULT_OK) {
                int type = data.getIntExtra("data_type", 0);
                switch (type) {
                    case 1:
                        userTypeName = data.getStringExtra("name");
                        userTypeCode = data.getStringExtra("id");
                        userTypeText.setText(userTypeName);
                        userTypeText.setError(null);
                        break;
                    case 2:
                        deptTypeName = data.getStringExtra("name");
                        deptTypeId = data.getStringExtra("id");
                        deptText.setText(deptTypeName);
                        deptText.setError(null);
                        break;
                }
            }
        }
    }

    /**
     * SelectOneActivity uses "data_type" to choose its title and which list fragment to show.
     */
    public void openSelect(int type) {
        Intent intent = new Intent(this, SelectOneActivity.class);
        intent.putExtra("data_type", type);
        startActivityForResult(intent, REQ_SELECT);
    }

    /**
     * The retry button in the network-error dialog also calls this, so the whole read-and-validate
     * path runs again before resending.
     */
    private void prepareRegOrApply() {
        getInput();
        if (checkInput()) {
            doApply();
        }
    }

    /**
     * The toolbox number is not snapshotted here; checkApplyInput and doApply read etToolNum
     * directly.
     */
    private void getInput() {
        identity = identityInput.getText().toString();
        account = accountText.getText().toString();
        name = nameInput.getText().toString();

        tel = telText.getText().toString();
        pwd = pwdText.getText().toString();
        rePwd = pwdReText.getText().toString();
    }

    /**
     * 检测输入
     */
    private boolean checkInput() {
        // Empty fields are checked first, so the mismatch error only appears when both passwords
        // are filled in.
        if (!checkApplyInput()) {
            return false;
        }

        // An exact string comparison: case and spaces must match.
        if (!pwd.equals(rePwd)) {
            pwdReText.requestFocus();
            pwdReText.setError(getString(R.string.pwd_not_same));
            return false;
        }

        return true;
    }

    /**
     * Checks name, user type, toolbox number, phone, account, password and repeat password, in
     * that order. It stops at the first empty one, focusing it and setting its error, so only one
     * error shows at a time. Identity and department are not required here.
     */
    private boolean checkApplyInput() {

        if (TextUtils.isEmpty(name)) {
            nameInput.requestFocus();
            nameInput.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.name)));
            return false;
        }

        if (TextUtils.isEmpty(userTypeCode)) {
            userTypeText.setError(String.format(getString(R.string.empty_user_type_hint),
                    getString(R.string.user_type)));
            userTypeText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(etToolNum.getText().toString())) {
            etToolNum.setError("请输入工具箱编号");
            etToolNum.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(tel)) {
            telText.requestFocus();
            telText.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.tel)));
            return false;
        }

        if (TextUtils.isEmpty(account)) {
            accountText.requestFocus();
            accountText.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.account)));
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            pwdText.requestFocus();
            pwdText.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.password)));
            return false;
        }
        if (TextUtils.isEmpty(rePwd)) {
            pwdReText.requestFocus();
            pwdReText.setError(String.format(getString(R.string.empty_repassword_hint),
                    getString(R.string.password_repeat)));
            return false;
        }

        return true;
    }

    /**
     * Shows a progress dialog and sends the form with action "apply" and version "1". The call
     * runs on the io scheduler and results are delivered on the main thread. The progress dialog
     * is dismissed on both the result and the error path.
     */
    private void doApply() {
        showProgressDialog(getString(R.string.apply_upload));
        RegisterRequest request = new RegisterRequest();
        request.setAction("apply");
        request.setIdentity(identity);
        request.setAccount(account);
        request.setPwd(pwd);
        request.setName(name);
        request.setType(userTypeCode);
        request.setDept(deptTypeId);
        request.setTel(tel);
        request.setVersion("1");
        request.setBoxNo(etToolNum.getText().toString());

        RequestClient.getRequestObservable(getRequestClient().getApi().normalRequest(request
                .getParams()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack -> {
                    dismissProgressDialog();
                    // Three outcomes. CODE_SUCCESS and CODE_FAIL show the server's resultInfo. Any
                    // other code means the pack carries a throwable: its message is toasted and
                    // the retry dialog opens.
                    if (resultPack.getCode() == ResultPack.CODE_SUCCESS) {
                        showDialog(REG_SUCCESS, resultPack.getResultInfo());
                    } else if (resultPack.getCode() == ResultPack.CODE_FAIL) {
                        showDialog(REG_FAIL, resultPack.getResultInfo());
                    } else {
                        showToast(RequestClient.convertErrorMessage(resultPack.getThrowable()));
                        showDialog(REG_NETWORK_ERROR, "");
                    }
                }, throwable -> {
                    // A throwable reaching this handler only dismisses the progress and toasts; no
                    // retry dialog is shown here.
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                });
    }

    /**
     * Builds a title-less dialog that a touch outside does not close. It keeps the keyboard hidden
     * and uses a transparent window background so the layout draws its own frame.
     */
    private void showDialog(final int type, String message) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (type == REG_NETWORK_ERROR) {

            dialog.setContentView(R.layout.dialog_two_button);
            final TextView dialogText = dialog.findViewById(R.id.dialog_text);
            final Button okButton = dialog.findViewById(R.id.dialog_ok_button);
            final Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
            dialogText.setText(R.string.search_network_error);
            okButton.setText(R.string.retry);
            cancelButton.setText(R.string.cancel);
            // Retry closes the dialog first, then reruns validation and the request with the
            // current field contents.
            okButton.setOnClickListener(v -> {
                dialog.dismiss();
                prepareRegOrApply();
            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());

        } else {
            dialog.setContentView(R.layout.dialog_one_button);
            final TextView dialogText = dialog.findViewById(R.id.dialog_text);
            final Button okButton = dialog.findViewById(R.id.dialog_ok_button);
            // Success with mType 2 shows the server message, and any other success shows the fixed
            // register_success text. Failure with mType 1 formats the message into register_fail,
            // and otherwise into apply_fail.
            if (type == REG_SUCCESS) {
                if (mType == 2) {
                    dialogText.setText(message);
                } else {
                    dialogText.setText(R.string.register_success);
                }
            } else if (mType == 1) {
                dialogText.setText(String.format(getString(R.string.register_fail), message));
            } else {
                dialogText.setText(String.format(getString(R.string.apply_fail), message));
            }

            okButton.setText(R.string.ok);
            // Only a success closes the registration screen. After a failure the user stays on the
            // form to correct it.
            okButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (type == REG_SUCCESS) {
                    finish();
                }
            });
        }
        // The width is changed on the shown window's attributes, converting the value 504 with
        // Tools.stdPx2pxInWidth.
        dialog.show();
        // 控制对话框的大小
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Tools.stdPx2pxInWidth(this, 504);
        window.setAttributes(params);
    }

    //改变Toast显示的位置，避免被输入法挡住了
    public void showToast(@StringRes int resId) {
        // The bottom offset is 5 dp plus the measured keyboard gap. If Tools.dp2px gives 15 px and
        // the gap is 820 px, the toast sits 835 px above the bottom edge.
        int marginBottom = Tools.dp2px(this, 5) + mKeyboardHeight;
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity
                .CENTER_HORIZONTAL, 0, marginBottom);
        toast.show();
    }
}
