/*
 * Scanning screen built on the ZXingView camera widget: it reads its QRScanConfig from the
 * launching Intent, sets up the title, code type, tip and flashlight bar, then opens the camera
 * once camera permission is held. Every outcome, whether a decoded string, refused permissions or
 * a camera failure, is wrapped in a QRScanResult and passed to ScanResultPresenter.onResult. The
 * presenter and views must exist before onStart and the scan callbacks run.
 */
package com.peldevio.safetymanagement.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static final String TAG = QRScanActivity.class.getSimpleName();
    public static final String[] NEED_PERMISSIONS = new String[]{PERMISSION_CAMERA};
    private static final int REQUEST_CODE_PERMISSION = 1010;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    private ZXingView mQRCodeView;
    private QRScanConfig mQRScanConfig;

    /**
     * Local record of the torch state, read by onClick to choose between opening and closing it.
     */
    private boolean mIsFlashLightOpen = false;
    /**
     * Set by a successful scan so a later startScan, as when onStart runs again, reopens the
     * camera without resuming recognition; restartScan clears it.
     */
    private boolean mScanStopByResult = false;

    private ScanResultPresenter mPresenter;

    @Override
    protected int initView() {
        // The presenter receives this activity and the request client from BaseActivity; every
        // QRScanResult goes through it.
        mPresenter = new ScanResultPresenter(this, getRequestClient());
        return R.layout.activity_qrcode_scan;
    }

    @Override
    protected void findViewById() {
        mQRCodeView = findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        // Missing extras fall back to QRScanConfig defaults, so a plain Intent still yields a
        // QR-code scan with flashlight, tip and vibration.
        mQRScanConfig = QRScanConfig.getConfig(getIntent());
        createTitleBar(mQRScanConfig);
        initControlView(mQRScanConfig);
    }

    private void createTitleBar(QRScanConfig config) {
        LinearLayout lyBackButton = findViewById(R.id.ly_back_button);
        TextView tvTitle = findViewById(R.id.tv_scan_title);

        // A custom title wins; otherwise the title follows the code type, and a type matching
        // neither constant keeps the layout's own text.
        if (!TextUtils.isEmpty(config.getTitleText())) {
            tvTitle.setText(config.getTitleText());
        } else if (config.getScanCodeType() == QRScanConfig.BAR_CODE) {
            tvTitle.setText(R.string.qrcode_bar_title);
        } else if (config.getScanCodeType() == QRScanConfig.QR_CODE) {
            tvTitle.setText(R.string.qrcode_title);
        }

        // throttleFirst passes the first tap and drops others within 800 ms, so a quick double tap
        // cannot call onBackPressed twice.
        RxView.clicks(lyBackButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> onBackPressed());
    }

    private void initControlView(QRScanConfig config) {
        RelativeLayout lyControlView = findViewById(R.id.ly_control_view);
        RelativeLayout lyFlashlight = lyControlView.findViewById(R.id.ly_flashlight);

        // Barcode mode switches the box style and limits decoding to one-dimensional formats, QR
        // mode limits it to QR codes, and any other value leaves the view's defaults.
        if (config.getScanCodeType() == QRScanConfig.BAR_CODE) {
            mQRCodeView.changeToScanBarcodeStyle();
            mQRCodeView.setType(BarcodeType.ONE_DIMENSION, null);
        } else if (config.getScanCodeType() == QRScanConfig.QR_CODE) {
            mQRCodeView.changeToScanQRCodeStyle();
            mQRCodeView.setType(BarcodeType.ONLY_QR_CODE, null);
        }

        if (!config.isShowTip()) { //默认显示提示
            mQRCodeView.getScanBoxView().setTipText("");
        }

        if (config.isShowFlashlight()) {
            lyControlView.setVisibility(View.VISIBLE);
            // The bottom margin is derived from the scan box position so the bar sits under the
            // box: with screen height 1920, box bottom 1200 and bar height 150 it is 1920 - 1200 -
            // 150 - 25 = 545.
            int scanRectBottom = getScanRectBottom(mQRCodeView);
            int screenHeight = getAppUsableScreenSize(this).y;
            int height = getResources().getDimensionPixelSize(R.dimen.qrcode_control_view_height);

            ViewGroup.LayoutParams layoutParams = lyControlView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0,
                        screenHeight - scanRectBottom - height - 25);
                lyControlView.requestLayout();
            }

            //默认显示，添加手电筒监听
            lyFlashlight.setOnClickListener(this);
        } else {
            lyControlView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission checks exist only from API 23; on older versions permissions are
        // granted at install, so scanning starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> unGrantedPermissions = new ArrayList<>();
            for (String permission : NEED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    unGrantedPermissions.add(permission);
                }
            }
            if (unGrantedPermissions.isEmpty()) {
                startScan();
            } else {
                requestPermissions(unGrantedPermissions.toArray(
                        new String[unGrantedPermissions.size()]), REQUEST_CODE_PERMISSION);
            }
        } else {
            startScan();
        }
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the screen is no longer visible, and onStart opens it
        // again.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUEST_CODE_PERMISSION == requestCode) {
            // An empty result array, as from an interrupted request, is treated as refusal of
            // everything requested.
            if (grantResults.length > 0) {
                List<String> refusedPermission = new ArrayList<>();
                for (int index = 0; index < grantResults.length; index++) {
                    // Refusals are matched by index, guarded against a shorter permissions array;
                    // permissions [CAMERA] with results [DENIED] report CAMERA as refused.
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED
                            && permissions.length > index) {
                        refusedPermission.add(permissions[index]);
                    }
                }
                if (!refusedPermission.isEmpty()) {
                    onRequestPermissionRefuse(refusedPermission.toArray(new String[refusedPermission.size()]));
                } else {
                    // Scanning starts only when every requested permission is granted.
                    onRequestPermissionGranted(permissions);
                }
            } else {
                onRequestPermissionRefuse(permissions);
            }
        }
    }

    private void onRequestPermissionRefuse(String[] permissions) {
        mPresenter.onResult(new QRScanResult(QRScanResult.RESULT_PERMISSION_REFUSED, permissions));
    }

    private void onRequestPermissionGranted(String[] permissions) {
        startScan();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (mQRScanConfig.isVibrate()) {
            vibrate();
        }
        // Feedback and the stop of recognition come before the presenter is told, so recognition
        // is already off when onResult runs.
        mQRCodeView.stopSpotAndHiddenRect();
        mScanStopByResult = true;
        mPresenter.onResult(new QRScanResult(QRScanResult.RESULT_SUCCESS, result));
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        mPresenter.onResult(new QRScanResult(QRScanResult.RESULT_CAMERA_ERROR));
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    private void startScan() {
        // The camera always opens, but recognition resumes only if no result has paused it.
        mQRCodeView.startCamera();
        if (!mScanStopByResult) {
            mQRCodeView.startSpotAndShowRect();
        }
    }

    /**
     * Protected, so subclasses and classes in this package can resume recognition; it relies on
     * the camera already being open.
     */
    protected void restartScan() {
        mScanStopByResult = false;
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_flashlight) {
            if (!mIsFlashLightOpen) {
                mQRCodeView.openFlashlight();
                mIsFlashLightOpen = true;
            } else {
                mQRCodeView.closeFlashlight();
                mIsFlashLightOpen = false;
            }
        }
    }

    //获取扫码块底部坐标
    private int getScanRectBottom(QRCodeView qrCodeView) {
        // The box bottom is the sum of the box height, top offset, toolbar height, tip text
        // height, tip margin and tip background radius.
        ScanBoxView scanBoxView = qrCodeView.getScanBoxView();
        return scanBoxView.getBarcodeRectHeight() + scanBoxView.getTopOffset() + scanBoxView.getToolbarHeight()
                + scanBoxView.getTipTextSl().getHeight() + scanBoxView.getTipTextMargin()
                + scanBoxView.getTipBackgroundRadius();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan box is shown again after any started activity returns, whatever its request or
        // result code.
        mQRCodeView.showScanRect();
    }

    protected void openResultActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    private static Point getAppUsableScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

}
