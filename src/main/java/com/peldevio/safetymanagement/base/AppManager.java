/*
 * Keeps one process-wide stack of activities so that all screens can be finished together. Besides
 * killActivity, addActivity is the only place that prunes entries, dropping those already
 * finishing before it pushes the new one. killAllActivity finishes every entry and empties the
 * stack, and AppExit does the same before it kills the process.
 */
package com.peldevio.safetymanagement.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理：BaseActivity 创建时入栈，用于重新登录时关闭全部界面及退出应用
 */
public class AppManager {
    private static AppManager sInstance;
    private final Stack<Activity> mActivityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // Activities are never removed on destroy, so drop the finished ones here.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            if (mActivityStack.get(i).isFinishing()) mActivityStack.remove(i);
        }
        mActivityStack.add(activity);
    }

    /**
     * 结束指定的 Activity
     */
    public void killActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
            if (!activity.isFinishing()) activity.finish();
        }
    }

    /**
     * 结束所有 Activity
     */
    public void killAllActivity() {
        for (Activity activity : mActivityStack) {
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        mActivityStack.clear();
    }

    /**
     * 退出应用
     */
    public void AppExit() {
        killAllActivity();
        // The process is killed right after the finish calls are issued, without waiting for them
        // to complete.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
