/*
 * Shrinks an image so its long side is at most 1280 px, rotates it upright from its EXIF
 * orientation, and writes it as JPEG into the cache's compress folder. deleteFiles removes such
 * files afterwards. getRealPathFromURI passes through to FileUtils.getPath, and clearImageALLCache
 * empties Glide's caches.
 */
package com.peldevio.safetymanagement.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 图片压缩、删除、Glide 缓存清理
 */
public class ImageUtils {
    // 压缩后长边不超过此值
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality on a 0–100 scale; a lower value gives smaller files.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * 把图片缩小并按拍摄方向转正后存为 JPEG，放在缓存目录 compress/ 下
     *
     * @return 压缩后的文件路径，失败时为 null
     */
    public static String compressImage(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the sampled long side is at most 2560. For example, a 4000
        // px side stops at 2 and decodes about 2000 px. An unreadable file reports -1 sizes, skips
        // the loop, and the full decode then returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE * 2) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;

        // The exact fit is done by the matrix. For 2000 px the scale is 0.64, giving 1280. A scale
        // of 1 or more is skipped, so small images are never enlarged.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1) matrix.postScale(scale, scale);
        int degree = readDegree(path);
        // Rotating the pixels makes the saved image upright without an EXIF tag, which
        // Bitmap.compress does not write.
        if (degree != 0) matrix.postRotate(degree);
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the same object, so the source is recycled only when a new
            // bitmap was made.
            if (transformed != bitmap) bitmap.recycle();
            bitmap = transformed;
        }

        FileOutputStream out = null;
        try {
            File dir = new File(context.getCacheDir(), "compress");
            dir.mkdirs();
            File file = File.createTempFile("img_", ".jpg", dir);
            out = new FileOutputStream(file);
            // If compress fails, the created file is deleted before returning null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is never returned, so it is recycled on every path once writing ends.
            bitmap.recycle();
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps the EXIF orientation to a clockwise rotation. Mirrored orientations, a missing tag and
     * any read error all give 0.
     */
    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Skips null, empty and non-file entries, and ignores whether each delete succeeds.
     */
    public static void deleteFiles(List<String> paths) {
        if (paths == null) return;
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isFile()) file.delete();
            }
        }
    }

    /**
     * 相机拍照写入 MediaStore 的 Uri 转为文件路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    /**
     * 清除 Glide 内存缓存（主线程）和磁盘缓存（后台线程）
     */
    public static void clearImageALLCache(final Context context) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it. Memory is
        // therefore cleared only when this is called on the main thread, while the disk clear
        // always runs on a new thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }
}
