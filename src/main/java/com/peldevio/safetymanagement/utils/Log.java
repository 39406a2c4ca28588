/*
 * Passes debug messages to android.util.Log.d only when the build's ENABLE_DEBUG flag is true.
 */
package com.peldevio.safetymanagement.utils;

import com.peldevio.safetymanagement.BuildConfig;

/**
 * 日志，只在 BuildConfig.ENABLE_DEBUG 打开时输出
 */
public class Log {

    public static void d(String tag, String msg) {
        if (BuildConfig.ENABLE_DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }
}
