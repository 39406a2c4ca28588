/*
 * Reads and rewrites the single saved Login row in the app's LiteOrm database. getLoginInfo
 * returns the first row, or null when there is none. clearLoginInfo loads that row, changes its
 * flags and replaces the table's contents with the changed row.
 */
package com.peldevio.safetymanagement.utils;

import com.litesuits.orm.db.DataBase;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.model.Login;

import java.util.List;

/**
 * 本地登录记录（Login 表只保存一行）
 */
public class DBUtils {

    /**
     * @return 保存的登录记录，没有时为 null
     */
    public static Login getLoginInfo() {
        List<Login> logins = BaseApplication.liteDataBase.queryAll(Login.class);
        if (logins != null && logins.size() > 0) {
            return logins.get(0);
        }
        return null;
    }

    /**
     * 标记为未登录。
     *
     * @param clearRemember true 为注销：同时取消记住密码并清除密码，下次启动不再自动登录；
     *                      false（退出应用、重新登录）保留记住的帐号密码
     */
    public static void clearLoginInfo(boolean clearRemember) {
        DataBase db = BaseApplication.liteDataBase;
        Login login = getLoginInfo();
        if (login == null) {
            return;
        }
        login.setLogedIn(false);
        if (clearRemember) {
            login.setRememberPasswd(false);
            login.setPasswd("");
        }
        // Deleting every Login row before saving keeps the table to one row, so the next
        // getLoginInfo returns this changed login.
        db.delete(Login.class);
        db.save(login);
    }
}
