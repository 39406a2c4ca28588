/*
 * Logs a user in with an account and password, which intent extras may pre-fill, then opens the
 * main screen with the user id the server returns. On start it checks the phone-state and
 * external-storage runtime permissions. Only once both are held, or on devices before Android M,
 * does it read the "empty_server_info" extra and, if it is set, show a modal dialog asking for a
 * server key. That key is matched against a list fetched from a fixed key URL, and the matching
 * entry's URL becomes the base for later requests. Registration is handed to VerifyActivity, and
 * its result refills the account field.
 */
package com.peldevio.safetymanagement.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.AppManager;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.UrlUtils;
import com.peldevio.safetymanagement.http.request.LoginRequest;
import com.peldevio.safetymanagement.model.Login;
import com.peldevio.safetymanagement.model.ServerConfig;
import com.peldevio.safetymanagement.model.ServerConfigResult;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.widget.AlertDialogBuilder;
import com.peldevio.safetymanagement.widget.SoftKeyboardStateWatcher;
import com.jakewharton.rxbinding2.view.RxView;
import com.litesuits.orm.db.DataBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity {

    /**
     * Permission request codes: ONE is used when only one of the two permissions is missing and
     * TWO when both are, so onRequestPermissionsResult knows how many grant results to check.
     */
    private static final int REQ_PERMISSION_ONE = 1;
    private static final int REQ_PERMISSION_TWO = 2;
    /**
     * Request code for the registration flow started from the register button; onActivityResult
     * matches on it.
     */
    private static final int REG_REQUEST_CODE = 3;
    private EditText edtAccount;
    private EditText edtPassword;
    private LinearLayout mRootView;
    private AlertDialog mServerKeyDialog;
    /**
     * Database handle taken from the application when this activity is constructed; saveData
     * writes the logged-in record through it.
     */
    private DataBase mDB = BaseApplication.liteDataBase;
    private Boolean isRemember = false;

    @Override
    protected int initView() {
        // Layout the base class inflates; findViewById below relies on it containing every id used
        // there.
        return R.layout.activity_login;
    }

    @Override
    protected void findViewById() {
        mRootView = findViewById(R.id.view_root);
        edtAccount = findViewById(R.id.user_account);
        edtPassword = findViewById(R.id.user_password);
        findViewById(R.id.ly_check);
        Button loginButton = findViewById(R.id.login_button);
        TextView registerButton = findViewById(R.id.register_button);
        // A missing extra yields null, and setText(null) leaves the field empty, so the form also
        // works when nothing is passed.
        String account = getIntent().getStringExtra("account");
        String passwd = getIntent().getStringExtra("passwd");
        isRemember = getIntent().getBooleanExtra("remember_login", false);
        edtAccount.setText(account);
        edtPassword.setText(passwd);

        // throttleFirst keeps the first click and drops the rest within 800 ms, so a double tap
        // sends one login request. bindLifecycle ends the subscription with this activity. The
        // field text is read at click time, not when the listener is bound.
        RxView.clicks(loginButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(this.<Object>bindLifecycle())
                .subscribe(o -> login(edtAccount.getText().toString(), edtPassword.getText().toString()));

        // 注册
        RxView.clicks(registerButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(this.<Object>bindLifecycle())
                .subscribe(o -> {
                    // Passes "from" set to 1 to VerifyActivity; the outcome comes back to
                    // onActivityResult under REG_REQUEST_CODE.
                    Intent intent = new Intent(this, VerifyActivity.class);
                    intent.putExtra("from", 1);
                    startActivityForResult(intent, REG_REQUEST_CODE);
                });
        // Runs after the views are bound, because the server-key dialog it can lead to uses
        // mRootView.
        checkPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from registration is handled; a cancelled or other result
        // leaves the form unchanged. A returned account replaces the field and an empty one clears
        // it, while the password is always cleared.
        if (requestCode == REG_REQUEST_CODE && resultCode == RESULT_OK) {
            String account = data.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                edtAccount.setText(account);
            } else {
                edtAccount.setText("");
            }
            edtPassword.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 登录
     */
    private void login(String account, String passwd) {
        // A validation failure marks the offending field and returns before any progress dialog is
        // shown or request is sent.
        if (!verifyLogin(account, passwd)) return;

        showProgressDialog(getString(R.string.logining));

        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setPwd(passwd);

        // The request runs on the io scheduler and results arrive on the main thread, where views
        // and dialogs may be touched.
        RequestClient.getRequestObservable(getRequestClient().getApi().login(request.getParams()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<ResultPack<Login>>bindLifecycle())
                .subscribe(
                        pack -> {
                            dismissProgressDialog();
                            // There are three outcomes. CODE_SUCCESS stores the data and navigates
                            // away, CODE_FAIL shows the server's result info, and any other code
                            // shows a message converted from the throwable carried in the pack.
                            if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                                Login data = pack.getData();
                                // Storing comes before openSelf because openSelf finishes this
                                // activity.
                                saveData(data, passwd);
                                openSelf(data.getId());
                            } else {
                                String msg = pack.getCode() == ResultPack.CODE_FAIL ?
                                        pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable());
                                showToast(msg);
                            }
                        }, throwable -> {
                            // Transport errors also hide the progress dialog, so it is dismissed
                            // on both paths.
                            dismissProgressDialog();
                            showToast(RequestClient.convertErrorMessage(throwable));
                        }
                );
    }

    /**
     * The account is checked before the password, so when both are empty only the account field
     * gets the error and focus. Returns true only when both are non-empty.
     */
    private boolean verifyLogin(String account, String passwd) {
        if (TextUtils.isEmpty(account)) {
            edtAccount.setError(getString(R.string.empty_account_hint));
            edtAccount.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(passwd)) {
            edtPassword.setError(getString(R.string.empty_password_hint));
            edtPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 判断服务器连接信息是否为空
     */
    private void checkServerInfo() {
        // A missing extra defaults to false, so the key dialog appears only when the launcher
        // explicitly sets it.
        boolean empty = getIntent().getBooleanExtra("empty_server_info", false);
        if (empty) {
            showKeyInputDialog();
        }
    }

    /**
     * 显示输入口令的dialog
     */
    private void showKeyInputDialog() {
        // The layout is inflated with no parent because it becomes the dialog window's content
        // after show().
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_server_key_input, null);
        mServerKeyDialog = new AlertDialog.Builder(this).create();
        // Neither the back key nor an outside touch closes the dialog; it ends only through
        // cancel, which exits the app, or through a matching key.
        mServerKeyDialog.setCancelable(false);
        mServerKeyDialog.setCanceledOnTouchOutside(false);
        // setContentView runs after show() so the custom layout replaces the content AlertDialog
        // installs when shown. The width is then converted by Tools from 504 standard pixels to
        // this screen.
        mServerKeyDialog.show();
        mServerKeyDialog.getWindow().setContentView(layout);
        Window window = mServerKeyDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Tools.stdPx2pxInWidth(this, 504);
        window.setAttributes(lp);


        // AlertDialog windows carry these flags, which stop an EditText from bringing up the soft
        // keyboard; clearing them lets etInput take typed input.
        mServerKeyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        final EditText etInput = (EditText) layout.findViewById(R.id.dialog_input);
        // Forces the keyboard up whenever the input gains focus. The focus request is posted so
        // that it runs after the layout is attached.
        etInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        layout.post(() -> etInput.requestFocus());
        // Watches keyboard visibility on the activity root. When the keyboard closes, the input
        // drops focus, so tapping it again fires the focus listener and reopens the keyboard.
        SoftKeyboardStateWatcher watcher = new SoftKeyboardStateWatcher(mRootView, this);
        watcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                etInput.clearFocus();
            }
        });
        Button cancelButton = (Button) layout.findViewById(R.id.dialog_cancel_button);
        RxView.clicks(cancelButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(this.<Object>bindLifecycle())
                .subscribe(o -> {
                    // Hides the keyboard and detaches the layout before dismissing, then ends this
                    // activity and the process.
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                    ((ViewGroup) layout.getParent()).removeView(layout);
                    mServerKeyDialog.dismiss();
                    AppManager.getInstance().killActivity(this);
                    System.exit(0);
                });

        Button confirmButton = (Button) layout.findViewById(R.id.dialog_ok_button);
        RxView.clicks(confirmButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(this.<Object>bindLifecycle())
                .subscribe(o -> {
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                    // Empty input shows a prompt and keeps the dialog open; otherwise the key is
                    // checked against the server list.
                    String input = etInput.getText().toString();
                    if (TextUtils.isEmpty(input)) {
                        showToast("请输入验证码");
                    } else {
                        checkServerKey(input);
                    }
                });
    }

    /**
     * Fetches every server config from the fixed key URL and looks for the entry whose key equals
     * the typed key exactly.
     */
    private void checkServerKey(String key) {
        String keyUrl = UrlUtils.getKeyUrl();
        showProgressDialog("验证中");
        getRequestClient().getApi().getServerUrl(keyUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<ServerConfigResult>bindLifecycle())
                .subscribe(result -> {
                    dismissProgressDialog();
                    // A null result and an empty list are treated alike and give the "not
                    // authorised" toast below.
                    List<ServerConfig> list = result != null ? result.getDataList() : null;
                    if (list != null && !list.isEmpty()) {
                        ServerConfig config = null;
                        for (ServerConfig item : list) {
                            // The comparison is exact and case-sensitive, and the first match
                            // wins; null items are skipped. For example, "abc" matches only an
                            // item whose key is "abc", not "ABC" or " abc".
                            if (item != null && key.equals(item.getKey())) {
                                config = item;
                                break;
                            }
                        }
                        // On a match the key and URL are persisted and the URL is set on UrlUtils,
                        // so later requests use it. No match shows an error toast and leaves the
                        // dialog open for another try.
                        if (config != null) {
                            BaseInfo.saveServerUrl(this, config.getKey(), config.getUrl());
                            UrlUtils.setUrl(config.getUrl());
                            showToast("注册成功");
                            mServerKeyDialog.dismiss();
                        } else {
                            showToast("注册码错误");
                        }

                    } else {
                        showToast("该公司暂未授权");
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                });
    }

    private void saveData(Login result, String passwd) {
        // The typed password replaces the one on the returned record, which is also marked
        // remembered and logged in before BaseInfo stores it with the account and token.
        result.setPasswd(passwd);
        result.setRememberPasswd(true);
        result.setLogedIn(true);
        BaseInfo.saveLoginInfo(this, result.getAccount(), result.getToken(), result);

        // Every stored Login row is deleted first, so after the save the table holds only this
        // record.
        mDB.delete(Login.class);
        mDB.save(result);
    }

    /**
     * Passes the user id under "id" and finishes this activity, so pressing back from the main
     * screen does not return to the login form.
     */
    private void openSelf(String id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
        finish();
    }


    /**
     * 检查权限
     */
    private void checkPermission() {
        // Before Android M, permissions are granted at install time, so the code goes straight to
        // the server-info check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkServerInfo();
            return;
        }
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissionList = new ArrayList<>();
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // If the system says a rationale should be shown for either permission, the explain dialog
        // appears instead of a request. Otherwise only the missing permissions are requested; with
        // storage granted and phone state missing, the list has one entry and REQ_PERMISSION_ONE
        // is used.
        if (permissionList.size() > 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showExplainDialog();
            } else {
                String[] permissions = new String[permissionList.size()];
                if (permissionList.size() == 1) {
                    ActivityCompat.requestPermissions(this, permissionList.toArray(permissions), REQ_PERMISSION_ONE);
                } else {
                    ActivityCompat.requestPermissions(this, permissionList.toArray(permissions), REQ_PERMISSION_TWO);
                }
            }
        } else {
            checkServerInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For ONE only the first result is checked, and for TWO both must be granted. Any denial,
        // or an empty result array from an interrupted request, shows the explain dialog.
        if (requestCode == REQ_PERMISSION_ONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkServerInfo();
            } else {
                showExplainDialog();
            }
        } else if (requestCode == REQ_PERMISSION_TWO) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkServerInfo();
            } else {
                showExplainDialog();
            }
        }
    }

    private void showExplainDialog() {
        // The positive button opens this app's system settings page in a new task and finishes the
        // login screen. The negative button ends the activity and the process.
        AlertDialogBuilder builder = new AlertDialogBuilder(this, "应用需要读取手机状态及外置存储权限，是否立即设置？",
                "去设置", "退出", new AlertDialogBuilder.OnDialogClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", LoginActivity.this.getPackageName(), null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoginActivity.this.startActivity(intent);
                showToast("请允许电话及存储权限");
                finish();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                AppManager.getInstance().killActivity(LoginActivity.this);
                System.exit(0);
            }
        });
        builder.setAutoDismiss(false);
        builder.build().show();
    }
}
