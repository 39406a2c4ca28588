/*
 * Launches the scanner: of() pairs a default or given QRScanConfig, and start copies it into
 * Intent extras and opens QRScanActivity.
 */
package com.peldevio.safetymanagement.qrcode;

import android.app.Activity;
import android.content.Intent;

public class QRScan {

    private QRScanConfig mQRScanConfig;

    public static QRScan of() {
        return of(new QRScanConfig());
    }

    public static QRScan of(QRScanConfig config) {
        return new QRScan(config);
    }

    private QRScan(QRScanConfig config) {
        this.mQRScanConfig = config;
    }

    public void start(Activity activity) {
        // A null config passed to of makes start do nothing.
        if (mQRScanConfig == null) {
            return;
        }

        Intent intent = new Intent(activity, QRScanActivity.class);
        mQRScanConfig.insertConfig(intent);
        activity.startActivity(intent);
    }
}
