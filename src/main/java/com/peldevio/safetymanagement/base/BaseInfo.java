/*
 * Holds session and server settings. The server key and URL persist in the private server_info
 * preferences, while account, token and user info live only in static fields set by saveLoginInfo.
 * reLogin sends the user back to LoginActivity, and insertAccountInfo adds the current account and
 * token to request parameters.
 */
package com.peldevio.safetymanagement.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.peldevio.safetymanagement.activities.LoginActivity;
import com.peldevio.safetymanagement.model.Login;
import com.peldevio.safetymanagement.utils.DBUtils;

import java.util.Map;

public class BaseInfo {


    private static final String SP_NAME_SERVER_INFO = "server_info";
    private static final String SP_SERVER_KEY = "server_key";
    private static final String SP_SERVER_URL = "server_url";

    private static String mAccount;
    private static String mToken;
    private static Login mUserInfo;

    /**
     * 保存服务器地址
     */
    public static void saveServerUrl(Context context, String serverKey, String serverUrl) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME_SERVER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_SERVER_KEY, serverKey);
        editor.putString(SP_SERVER_URL, serverUrl);
        // apply() writes to disk asynchronously but updates memory at once, so a later read in the
        // same process sees the new values.
        editor.apply();
    }

    /**
     * 获取服务器地址
     */
    public static String getServerUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME_SERVER_INFO, Context.MODE_PRIVATE);
        // Returns an empty string when no URL has been saved.
        return preferences.getString(SP_SERVER_URL, "");
    }

    /**
     * 是否展示成绩
     */
    public static boolean showScore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME_SERVER_INFO, Context.MODE_PRIVATE);
        String key = preferences.getString(SP_SERVER_KEY, "");
        // True only when the saved key equals this fixed value; with no saved key, the default
        // empty string gives false.
        if ("aqtgz".equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(Context context, String account, String token, Login userInfo) {
        // Held only in memory, so these are null again after a process restart until the next
        // login.
        mAccount = account;
        mToken = token;
        mUserInfo = userInfo;
    }

    public static String getAccount() {
        return mAccount;
    }

    public static String getToken() {
        return mToken;
    }

    public static Login getUserInfo() {
        return mUserInfo;
    }

    public static void reLogin() {
        Context context = BaseApplication.getContext();
        Intent it = new Intent(context, LoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stored credentials, when present, are passed as extras so the login screen can prefill
        // them; they are read before clearLoginInfo runs.
        Login login = DBUtils.getLoginInfo();
        if (login != null) {
            it.putExtra("account", login.getAccount());
            it.putExtra("passwd", login.getPasswd());
            it.putExtra("remember_login", login.isRememberPasswd());
        }
        DBUtils.clearLoginInfo(false);
        context.startActivity(it);
        // The login screen is started first, with FLAG_ACTIVITY_NEW_TASK because the context is
        // the application; then every activity AppManager tracks is finished.
        AppManager.getInstance().killAllActivity();
    }

    public static void insertAccountInfo(Map<String, String> params) {
        // Replaces any account or token entries already in params.
        params.put("account", getAccount());
        params.put("token", getToken());
    }
}
