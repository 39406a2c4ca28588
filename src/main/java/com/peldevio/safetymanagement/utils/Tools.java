/*
 * Converts dp and design-sheet pixels into device pixels using the display metrics, and builds an
 * ASCII-only User-Agent string.
 */
package com.peldevio.safetymanagement.utils;

import android.content.Context;
import android.os.Build;

import com.peldevio.safetymanagement.BuildConfig;

/**
 * 尺寸换算及 User-Agent
 */
public class Tools {
    // 设计稿宽度（标准 px），stdPx2pxInWidth 按屏幕宽度等比换算
    private static final int STD_SCREEN_WIDTH = 720;

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设计稿上的 px 换算为本机 px，例如 720 宽的屏幕上 504 仍为 504，1080 宽时为 756
     */
    public static int stdPx2pxInWidth(Context context, float stdPx) {
        return (int) (stdPx * getScreenWidth(context) / STD_SCREEN_WIDTH + 0.5f);
    }

    /**
     * 形如 com.peldevio.safetymanagement/v2.3.2 (Linux; Android 9; MODEL)，只含可见 ASCII 字符，
     * 因为 OkHttp 拒绝其它字符的 Header 值
     */
    public static String getUserAgent(Context context) {
        String ua = context.getPackageName() + "/" + BuildConfig.VERSION_NAME
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ua.length(); i++) {
            char c = ua.charAt(i);
            // Any character outside space to tilde, such as a non-ASCII letter in the model name,
            // becomes an underscore. Each input character therefore yields exactly one output
            // character.
            sb.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return sb.toString();
    }
}
