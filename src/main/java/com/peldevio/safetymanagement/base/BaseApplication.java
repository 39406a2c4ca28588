/*
 * Sets up the process once. onCreate stores the instance in a static for getContext and creates
 * the RequestClient that the base activity and fragment fetch. It opens the cascade database into
 * the static liteDataBase and configures the analytics agent.
 */
package com.peldevio.safetymanagement.base;

import android.app.Application;

import com.peldevio.safetymanagement.http.RequestClient;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.umeng.analytics.MobclickAgent;

public class BaseApplication extends Application {

    private static BaseApplication mContext;

    private RequestClient mRequestClient;

    /**
     * 数据库操作
     */
    public static DataBase liteDataBase;

    public static boolean hasCheckedUpdate = false; // 是否已经检查过更新

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mRequestClient = RequestClient.getInstance(this);
        // 构建数据库
        if (liteDataBase == null) {
            String dir = getApplicationInfo().dataDir + "/file/orm/data.db";
            DataBaseConfig config = new DataBaseConfig(this, dir);
            config.dbVersion = 1;
            config.onUpdateListener = null;
            liteDataBase = LiteOrm.newCascadeInstance(config);// 级联操作
        }
        MobclickAgent.setDebugMode(false);// 关闭调试模式
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static BaseApplication getContext() {
        return mContext;
    }

    public RequestClient getRequestClient() {
        return mRequestClient;
    }
}
