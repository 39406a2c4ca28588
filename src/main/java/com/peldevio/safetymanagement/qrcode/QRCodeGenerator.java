/*
 * Static entry points for QR code generation: the shorter overloads fill in a black foreground, a
 * white background and no logo, and each ends in the six-argument form, which starts a
 * QRGenerateWorker and returns at once. The bitmap arrives later through the listener, on the
 * thread that made the call, so callers must call from a thread with a Looper.
 */
package com.peldevio.safetymanagement.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

public class QRCodeGenerator {

    private static final int DEFAULT_FOREGROUND_COLOR = Color.BLACK;
    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    /**
     * Called once per request with the encoded bitmap; callers must not expect it before
     * encodeQRCode returns.
     */
    public interface GenerateResultListener {
        void onFinish(Bitmap bitmap);
    }

    public static void encodeQRCode(String content, int sizePx, GenerateResultListener listener) {
        encodeQRCode(content, sizePx, DEFAULT_FOREGROUND_COLOR, listener);
    }

    public static void encodeQRCode(String content, int sizePx, int foregroundColor, GenerateResultListener listener) {
        encodeQRCode(content, sizePx, foregroundColor, DEFAULT_BACKGROUND_COLOR, listener);
    }

    public static void encodeQRCode(String content, int sizePx, int foregroundColor, Bitmap logo, GenerateResultListener listener) {
        encodeQRCode(content, sizePx, foregroundColor, DEFAULT_BACKGROUND_COLOR, logo, listener);
    }

    public static void encodeQRCode(String content, int sizePx, int foregroundColor, int backgroundColor, GenerateResultListener listener) {
        encodeQRCode(content, sizePx, foregroundColor, backgroundColor, null, listener);
    }

    public static void encodeQRCode(String content, int sizePx, int foregroundColor, int backgroundColor, Bitmap logo, GenerateResultListener listener) {
        new QRGenerateWorker(content, sizePx, foregroundColor, backgroundColor, logo, listener).start();
    }

}
