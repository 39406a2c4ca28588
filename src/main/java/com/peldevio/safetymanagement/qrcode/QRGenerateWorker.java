/*
 * Runs one QR encoding off the calling thread and hands the bitmap back on it. The constructor
 * binds a handler to the caller's Looper, start encodes on a new thread and posts a message, and
 * the handler then calls onFinish, which notifies the listener and drops the worker's references.
 * mResultBitmap is written on the background thread and read only after the message arrives.
 */
package com.peldevio.safetymanagement.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import java.lang.ref.WeakReference;

class QRGenerateWorker {
    private String content;
    private int sizePx;
    private int foregroundColor;
    private int backgroundColor;
    private Bitmap logo;
    private QRCodeGenerator.GenerateResultListener resultListener;
    private GenerateResultHandler mResultHandler;
    private Bitmap mResultBitmap;

    public QRGenerateWorker(String content, int sizePx, int foregroundColor, int backgroundColor, Bitmap logo, QRCodeGenerator.GenerateResultListener resultListener) {
        this.content = content;
        this.sizePx = sizePx;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.logo = logo;
        this.resultListener = resultListener;
        // A Handler built without a Looper attaches to the current thread's, so the worker must be
        // created on a thread that has one; onFinish later runs there.
        mResultHandler = new GenerateResultHandler(this);
    }

    public void start() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                mResultBitmap = QRCodeEncoder.syncEncodeQRCode(content, sizePx, foregroundColor, backgroundColor, logo);
                // The handler never reads the message code, so any message triggers delivery. The
                // message carries the worker, so it stays alive until the message is handled.
                mResultHandler.sendMessage(mResultHandler.obtainMessage(100, QRGenerateWorker.this));
            }
        };
        thread.start();
    }

    private void onFinish() {
        if (resultListener != null) {
            resultListener.onFinish(mResultBitmap);
        }
        // Cleared after notifying, so the worker no longer holds the bitmap, logo or listener once
        // the result is delivered; this still runs when no listener was given.
        clean();
    }

    private void clean() {
        mResultHandler = null;
        mResultBitmap = null;
        logo = null;
        resultListener = null;
    }

    private static class GenerateResultHandler extends Handler {
        /**
         * Weak, so the handler itself does not keep the worker alive; the queued message does.
         */
        private WeakReference<QRGenerateWorker> mWorkerWeakReference;

        public GenerateResultHandler(QRGenerateWorker worker) {
            mWorkerWeakReference = new WeakReference<>(worker);
        }

        @Override
        public void handleMessage(Message msg) {
            QRGenerateWorker worker = mWorkerWeakReference.get();
            if (worker != null) {
                worker.onFinish();
            }
        }
    }

}
