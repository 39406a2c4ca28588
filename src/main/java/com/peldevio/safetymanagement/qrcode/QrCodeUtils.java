/*
 * Encodes text as a black-on-white QR bitmap of the given width, passes the extra bitmap to the
 * encoder, and writes the result as a quality-100 JPEG to path.
 */
package com.peldevio.safetymanagement.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import java.io.FileOutputStream;

public class QrCodeUtils {

    public static boolean createQRImage(String url, int width, Bitmap bitmap, String path) {
        try {
            // Null or empty text returns false before anything is encoded.
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Bitmap qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(url, width, Color.BLACK, Color.WHITE, bitmap);
            if (qrCodeBitmap != null) {
                // 新建一个文件输出流,参数为生成的文件名,可自定义路径
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    // 把位图输出到指定的文件中
                    if (qrCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unwritable path, is printed and reported as false. true is
            // returned only when compress succeeds.
            e.printStackTrace();
        }
        return false;
    }

}
