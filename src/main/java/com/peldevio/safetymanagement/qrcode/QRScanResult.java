/*
 * Carries the outcome of one QR scan, a result code plus either the scanned text or the list of
 * refused permissions, and converts it to and from an Intent or Bundle using the ARG_ keys.
 * getResult(Intent) rebuilds an instance from the extras but restores only the extra that fits the
 * code, so the text comes back for a success and the array for a permission refusal.
 */
package com.peldevio.safetymanagement.qrcode;

import android.content.Intent;
import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QRScanResult {
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_PERMISSION_REFUSED = 2;
    public static final int RESULT_CAMERA_ERROR = 3;
    public static final String ARG_RESULT_CODE = "com.peldevio.lib.qrcode.arg.result_code";
    public static final String ARG_RESULT_STR = "com.peldevio.lib.qrcode.arg.result_str";
    public static final String ARG_REFUSED_PERMISSIONS = "com.peldevio.lib.qrcode.arg.result_refused_permissions";

    @ScanResultCode
    private int mResultCode;
    private String mResult;
    private String[] mRefusedPermissions;

    public QRScanResult(@ScanResultCode int code) {
        mResultCode = code;
    }

    public QRScanResult(@ScanResultCode int code, String result) {
        mResultCode = code;
        mResult = result;
    }

    public QRScanResult(@ScanResultCode int code, String[] refusedPermissions) {
        mResultCode = code;
        mRefusedPermissions = refusedPermissions;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResult() {
        return mResult;
    }

    public String[] getRefusedPermissions() {
        return mRefusedPermissions;
    }

    protected Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra(ARG_RESULT_CODE, mResultCode);
        // Every extra is written even when it is null, so a reader sees null rather than a missing
        // key for the part that does not apply to this code.
        intent.putExtra(ARG_RESULT_STR, mResult);
        intent.putExtra(ARG_REFUSED_PERMISSIONS, mRefusedPermissions);
        return intent;
    }

    /**
     * Uses the same three keys as getResultIntent, so both containers hold the same fields under
     * the same names.
     */
    protected Bundle getResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_RESULT_CODE, getResultCode());
        bundle.putString(ARG_RESULT_STR, getResult());
        bundle.putStringArray(ARG_REFUSED_PERMISSIONS, getRefusedPermissions());
        return bundle;
    }

    /**
     * A null intent, or one without a code extra, becomes RESULT_UNKNOWN. RESULT_CAMERA_ERROR and
     * unrecognised codes keep only the code, so getResult() and getRefusedPermissions() return
     * null for them.
     */
    public static QRScanResult getResult(Intent intent) {
        if (intent == null) {
            return new QRScanResult(RESULT_UNKNOWN);
        }
        int resultCode = intent.getIntExtra(ARG_RESULT_CODE, RESULT_UNKNOWN);
        if (resultCode == RESULT_SUCCESS) {
            String result = intent.getStringExtra(ARG_RESULT_STR);
            return new QRScanResult(resultCode, result);
        } else if (resultCode == RESULT_PERMISSION_REFUSED) {
            String[] refusedPermissions = intent.getStringArrayExtra(ARG_REFUSED_PERMISSIONS);
            return new QRScanResult(resultCode, refusedPermissions);
        } else {
            return new QRScanResult(resultCode);
        }
    }

    /**
     * Source retention and no declared values: the annotation marks which ints are meant as result
     * codes, but it is dropped at compile time and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ScanResultCode {
    }
}
