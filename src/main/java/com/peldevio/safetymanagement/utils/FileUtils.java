/*
 * Provides file helpers: extension lookup, turning a picker Uri into a readable local path, and
 * opening a file in another app. getPath first tries the media store's data column, then falls
 * back to copyToCache, which streams the content into the cache's picked folder. openFile uses
 * getFileExt to choose a MIME type, and on Android 7.0 and later it passes a FileProvider Uri with
 * a read grant.
 */
package com.peldevio.safetymanagement.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具：扩展名、Uri 转路径、用其它应用打开文件
 */
public class FileUtils {
    /**
     * Must equal the authority of the app's declared FileProvider, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.peldevio.safetymanagement.fileprovider";

    /**
     * @return 小写的扩展名，不含点，例如 a/b.JPG 为 jpg；没有扩展名时为 ""
     */
    public static String getFileExt(String fileName) {
        if (fileName == null) return "";
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        // Comparing with the last slash ignores dots in folder names: in a.b/c the dot at 1 comes
        // before the slash at 3, so the result is "". A trailing dot, as in "a.", or a name with
        // neither character (both -1) also gives "".
        if (dot <= slash || dot == fileName.length() - 1) return "";
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 把选图返回的 Uri 转为本地文件路径。没有文件路径的 content Uri 会先复制到缓存目录。
     *
     * @return 文件路径，失败时为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content returns null without trying a copy.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 形如 image:123
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Only image documents are resolved. Other media types, or an id without exactly one
            // colon, leave path null so the copy below runs.
            if (split.length == 2 && "image".equals(split[0])) {
                path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else {
            // Plain content Uris are asked for their data column directly. Providers without that
            // column make this return null.
            path = getDataColumn(context, uri, null, null);
        }
        // A path the store reports but the app cannot read as a file is also replaced by a cached
        // copy.
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    /**
     * Queries only the DATA column and returns the first row's value. It returns null when the
     * query throws, finds no row or lacks the column, and the cursor is closed in every case.
     */
    static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The extension comes from the provider's MIME type; for example, image/png gives png.
        // When no extension is found, jpg is used below.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            File dir = new File(context.getCacheDir(), "picked");
            dir.mkdirs();
            // createTempFile adds a unique part to the name, so repeated picks never overwrite
            // each other. This method never deletes these copies.
            File file = File.createTempFile("pick_", "." + (ext == null ? "jpg" : ext), dir);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 按扩展名选择应用打开文件，7.0 及以上通过 FileProvider 授权
     */
    public static void openFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(filePath));
        if (mimeType == null) mimeType = "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a context that is not an Activity, such as
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
