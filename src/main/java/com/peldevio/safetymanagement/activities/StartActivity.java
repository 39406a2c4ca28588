/*
 * Splash screen that waits at least 1.5 seconds, then opens either the main screen or the login
 * screen. It reads the saved server URL and then a remembered login from the local database. If
 * both an account and a password are found, it logs in in the background. Two flags gate doNext:
 * the timer clears one and the login result clears the other, so navigation happens once both are
 * done, whichever finishes last.
 */
package com.peldevio.safetymanagement.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.peldevio.safetymanagement.BuildConfig;
import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.UrlUtils;
import com.peldevio.safetymanagement.http.request.LoginRequest;
import com.peldevio.safetymanagement.model.Login;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class StartActivity extends BaseActivity {

    /**
     * Database shared through the application object, used both to read the remembered login and
     * to store the new one.
     */
    private DataBase mDB = BaseApplication.liteDataBase;

    private String mAccount;

    private String mPasswd;

    private boolean mIsRemember = false;

    //登录是否成功
    private boolean mLoginSuccess = false;

    //是否等待加载是否成功
    private boolean mWaitNetwork = true;

    //是否等待计时器完成
    private boolean mWaitTimer = true;

    /**
     * Set when no server URL is saved, and passed to the login screen.
     */
    private boolean mEmptyServerInfo = false;

    private Login loginData;

    private Handler mHandler = new Handler();

    @Override
    protected int initView() {
        return R.layout.activity_start;
    }

    @Override
    protected void findViewById() {
        ((TextView) findViewById(R.id.version_text)).setText(String.format(getString(R.string.version),BuildConfig.VERSION_NAME));
        // If login is still pending when the timer fires, the progress dialog is shown instead of
        // navigating. The login callbacks then dismiss it and call doNext themselves.
        mHandler.postDelayed(()->{
            mWaitTimer = false;
            if(mWaitNetwork){
                //显示登录动画
                showProgressDialog(getString(R.string.logining));
            }else {
                doNext();
            }
        },1500);
        // Runs right after the timer is posted. When there is no URL or no remembered user,
        // mWaitNetwork is cleared at once, so the timer alone decides when to navigate.
        restoreServerInfo();
    }

   private void restoreServerInfo(){
        String url = BaseInfo.getServerUrl(this);
        if(TextUtils.isEmpty(url)){
            mLoginSuccess = false;
            mWaitNetwork = false;
            mEmptyServerInfo = true;
        }else {
            // The base URL must be set before login builds its request.
            UrlUtils.setUrl(url);
            mEmptyServerInfo = false;
            getRememberedUser();
        }
   }

    private void getRememberedUser() {
        QueryBuilder<Login> queryBuilder = new QueryBuilder<Login>(Login.class);
        // Only rows flagged as remembered are read, and just the first match is used.
        queryBuilder.where("isRememberPasswd=?", new Boolean[]{true});
        List<Login> logins = mDB.query(queryBuilder);
        if (logins != null && logins.size() > 0) {
            Login l = logins.get(0);
            mAccount = l.getAccount();
            mPasswd = l.getPasswd();
            mIsRemember = l.isRememberPasswd();
        }
        // mIsRemember stays false when no row matched, so no login is tried.
        if (mIsRemember) {
            if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPasswd)) {
                login();
            } else {
                // A remembered row with an empty account or password is treated as not remembered.
                mIsRemember = false;
                showToast(getString(R.string.login_error_hint));
                mLoginSuccess = false;
                mWaitNetwork = false;
            }
        } else {
            mLoginSuccess = false;
            mWaitNetwork = false;
        }
    }
    private void login() {
        LoginRequest request = new LoginRequest();
        request.setAccount(mAccount);
        request.setPwd(mPasswd);
        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // flags and UI are touched.
        RequestClient.getRequestObservable(getRequestClient().getApi().login(request.getParams()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<ResultPack<Login>>bindLifecycle())
                .subscribe(r->{
                    dismissProgressDialog();
                    if (r.getCode() == ResultPack.CODE_SUCCESS) {
                        loginData = r.getData();
                        saveData(loginData);
                        mLoginSuccess = true;
                        mWaitNetwork = false;
                        doNext();
                    } else {
                        // CODE_FAIL shows the server's message; any other non-success code shows a
                        // message converted from the attached throwable.
                        showToast(r.getCode() == ResultPack.CODE_FAIL ? r.getResultInfo() : RequestClient.convertErrorMessage(r.getThrowable()));
                        mLoginSuccess = false;
                        mWaitNetwork = false;
                        doNext();
                    }
                },throwable->{
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                    mLoginSuccess = false;
                    mWaitNetwork = false;
                    doNext();
                });
    }

    private void saveData(Login l) {
        // Copies the local password and remember flag onto the server's record, so the next start
        // can find it in getRememberedUser.
        l.setPasswd(mPasswd);
        l.setRememberPasswd(mIsRemember);
        l.setLogedIn(true);
        BaseInfo.saveLoginInfo(this, l.getAccount(), l.getToken(), l);
        // Every Login row is deleted before saving, which leaves only this one stored.
        mDB.delete(Login.class);
        mDB.save(l);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the timer fires neither shows the dialog nor opens a screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void doNext() {
        // Example: if login finishes at 0.8 s, this returns early and the timer navigates at 1.5
        // s. If the timer fires first, the login result navigates later.
        if (mWaitNetwork || mWaitTimer) {
            return;
        }
        if (mLoginSuccess) {
            openSelf();
        } else {
            openLogin();
        }
    }

    private void openSelf() {
        Intent intent = new Intent(this, MainActivity.class);
        // loginData is set only on a successful response, which is the only path that sets
        // mLoginSuccess.
        intent.putExtra("id", loginData.getId());
        startActivity(intent);
        finish();
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Prefills the login screen. These values stay null when no remembered row was found.
        intent.putExtra("account", mAccount);
        intent.putExtra("passwd", mPasswd);
        intent.putExtra("remember_login", mIsRemember);
        intent.putExtra("empty_server_info",mEmptyServerInfo);
        startActivity(intent);
        finish();
    }

}
