/*
 * Fluent scanner settings, code type, flashlight control, title, tip and vibration, that travel to
 * QRScanActivity as Intent or Bundle entries and are rebuilt by getConfig. The insert and read
 * methods use the same five keys and the same defaults as the field initializers, so writing a
 * config and reading it back keeps every value, except that a null or empty title comes back as an
 * empty string.
 */
package com.peldevio.safetymanagement.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QRScanConfig {

    /**
     * Source-retained, so the IntDef only guides lint on codeType arguments; getConfig can still
     * pass any int read from extras.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({QR_CODE, BAR_CODE})
    private @interface CodeType {
    }

    public static final int QR_CODE = 0;
    public static final int BAR_CODE = 1;

    /**
     * Each key is shared by both insertConfig methods and both getConfig methods; renaming one
     * side alone makes the other fall back to its defaults.
     */
    private final static String ARG_CODE_TYPE = "com.peldevio.lib.qrcode.arg.code_type";
    private final static String ARG_NEED_FLASHLIGHT = "com.peldevio.lib.qrcode.arg.need_flashlight";
    private final static String ARG_TITLE_TEXT = "com.peldevio.lib.qrcode.arg.title_text";
    private final static String ARG_NEED_TIP = "com.peldevio.lib.qrcode.arg.need_tip";
    private final static String ARG_NEED_VIBRATE = "com.peldevio.lib.qrcode.arg.need_vibrate";

    private int mScanCodeType = QR_CODE;
    private boolean mIsShowFlashlight = true;
    private String mTitleText = "";
    private boolean mIsShowTip = true;
    private boolean mIsVibrate = true;

    public QRScanConfig codeType(@CodeType int type) {
        mScanCodeType = type;
        return this;
    }

    public QRScanConfig needFlashlight(boolean needFlash) {
        mIsShowFlashlight = needFlash;
        return this;
    }

    /**
     * A null title survives insertConfig as a null extra and comes back from getConfig as an empty
     * string.
     */
    public QRScanConfig withTitle(String title) {
        mTitleText = title;
        return this;
    }

    public QRScanConfig needTip(boolean needTip) {
        mIsShowTip = needTip;
        return this;
    }

    public QRScanConfig needVibrate(boolean needVibrate) {
        mIsVibrate = needVibrate;
        return this;
    }

    protected int getScanCodeType() {
        return mScanCodeType;
    }

    protected boolean isShowFlashlight() {
        return mIsShowFlashlight;
    }

    protected String getTitleText() {
        return mTitleText;
    }

    protected boolean isShowTip() {
        return mIsShowTip;
    }

    protected boolean isVibrate() {
        return mIsVibrate;
    }

    protected void insertConfig(Intent intent) {
        intent.putExtra(ARG_CODE_TYPE, mScanCodeType);
        intent.putExtra(ARG_NEED_FLASHLIGHT, mIsShowFlashlight);
        intent.putExtra(ARG_TITLE_TEXT, mTitleText);
        intent.putExtra(ARG_NEED_TIP, mIsShowTip);
        intent.putExtra(ARG_NEED_VIBRATE, mIsVibrate);
    }

    protected void insertConfig(Bundle bundle) {
        bundle.putInt(ARG_CODE_TYPE, mScanCodeType);
        bundle.putBoolean(ARG_NEED_FLASHLIGHT, mIsShowFlashlight);
        bundle.putString(ARG_TITLE_TEXT, mTitleText);
        bundle.putBoolean(ARG_NEED_TIP, mIsShowTip);
        bundle.putBoolean(ARG_NEED_VIBRATE, mIsVibrate);
    }

    /**
     * A null Intent yields the defaults; otherwise each absent extra falls back to the same
     * default as its field, so an Intent without these extras behaves like a fresh config.
     */
    protected static QRScanConfig getConfig(Intent intent) {
        QRScanConfig config = new QRScanConfig();
        if (intent == null) {
            return config;
        }
        config.codeType(intent.getIntExtra(ARG_CODE_TYPE, QR_CODE))
                .needFlashlight(intent.getBooleanExtra(ARG_NEED_FLASHLIGHT, true))
                .withTitle(TextUtils.isEmpty(intent.getStringExtra(ARG_TITLE_TEXT)) ? "" : intent.getStringExtra(ARG_TITLE_TEXT))
                .needTip(intent.getBooleanExtra(ARG_NEED_TIP, true))
                .needVibrate(intent.getBooleanExtra(ARG_NEED_VIBRATE, true));
        return config;
    }

    /**
     * Bundle counterpart of getConfig(Intent), with the same null handling, defaults and title
     * normalisation.
     */
    protected static QRScanConfig getConfig(Bundle bundle) {
        QRScanConfig config = new QRScanConfig();
        if (bundle == null) {
            return config;
        }
        config.codeType(bundle.getInt(ARG_CODE_TYPE, QR_CODE))
                .needFlashlight(bundle.getBoolean(ARG_NEED_FLASHLIGHT, true))
                .withTitle(TextUtils.isEmpty(bundle.getString(ARG_TITLE_TEXT)) ? "" : bundle.getString(ARG_TITLE_TEXT))
                .needTip(bundle.getBoolean(ARG_NEED_TIP, true))
                .needVibrate(bundle.getBoolean(ARG_NEED_VIBRATE, true));
        return config;
    }

}
