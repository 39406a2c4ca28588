// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.QRCodeView (not served by any registry):
// the scanner view, standing in for the camera device. There is no preview; the device hands its frames
// to onPreviewFrame, and a frame with a readable code reaches the Delegate as onScanQRCodeSuccess while
// the camera is started and spotting. A device without a camera reports onScanQRCodeOpenCameraError.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    protected final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private boolean mCameraStarted;
    private boolean mSpotting;
    /** The torch state; only a started camera can turn it on. */
    private boolean mFlashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void changeToScanBarcodeStyle() {
        mScanBoxView.setBarcodeStyle(true);
    }

    public void changeToScanQRCodeStyle() {
        mScanBoxView.setBarcodeStyle(false);
    }

    public void startCamera() {
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mCameraStarted = true;
    }

    /** Also stops spotting and turns the flashlight off, as closing a camera does. */
    public void stopCamera() {
        stopSpotAndHiddenRect();
        mCameraStarted = false;
        mFlashlightOn = false;
    }

    public void startSpotAndShowRect() {
        mSpotting = true;
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        mSpotting = false;
        mScanBoxView.setVisibility(INVISIBLE);
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        mFlashlightOn = mCameraStarted;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Where the camera device delivers a preview frame. Frames are read only while the camera is
     * started and spotting; a frame whose code is read goes to the delegate on the calling thread.
     */
    public void onPreviewFrame(Bitmap frame) {
        if (!mCameraStarted || !mSpotting || mDelegate == null) {
            return;
        }
        String result = processFrame(frame);
        if (result != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /** The text of the code in the frame, or null when none is read. */
    protected abstract String processFrame(Bitmap frame);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
