/*
 * Downloads a URL into a file and reports progress, success and failure to a DownloadCallback on
 * the Android main thread. downLoadFile creates any missing parent folders and can percent-encode
 * the URL while keeping its delimiters. It then queues the request on OkHttp, and the response is
 * streamed into the file in 2048-byte chunks on OkHttp's thread, with a progress post after each
 * chunk. The three handler methods share one main-looper Handler and do nothing when the callback
 * is null.
 */
package com.peldevio.safetymanagement.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainFileDownloader {
    private static final String TAG = "main_file_downloader";
    /**
     * Bound to the main looper so every callback runs on the UI thread, whichever thread OkHttp
     * calls back on.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null; each handler method checks it before posting.
     */
    private DownloadCallback mCallback;

    public MainFileDownloader(DownloadCallback callback) {
        this.mCallback = callback;
    }

    public void downLoadFile(String url, String fileName, String filePath, boolean isEncode) {
        final File file = new File(filePath, fileName);
        // 父目录不存在则递归创建文件夹
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        String uri = url;
        if (isEncode) {
            try {
                uri = URLEncoder.encode(uri, "utf-8")
                        .replaceAll("\\+", "%20")
                        .replaceAll("%3A", ":")
                        .replaceAll("%2F", "/")
                        .replaceAll("%26", "&")
                        .replaceAll("%3F", "?")
                        .replaceAll("%3D", "=");
            } catch (UnsupportedEncodingException e) {
            }
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(uri).build();
        // Asynchronous: downLoadFile returns at once, and the result arrives only through the
        // posted callbacks.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerFail(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, even another 2xx, is reported as a failure with a
                // plain Exception before the file is opened.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    handlerFail(new Exception());
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // OkHttp gives -1 here when the length is unknown; it is passed to onProgress
                // unchanged, so callbacks must allow for total = -1.
                long total = response.body().contentLength();
                long current = 0;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        // One post per read, so a 1 MB body produces at least 512 progress
                        // callbacks.
                        handlerProgress(total, current);
                    }
                    fos.flush();
                    handlerSuccess(file);
                } catch (IOException e) {
                    // A failure mid-stream leaves the bytes written so far in the file.
                    handlerFail(e);
                } finally {
                    // Close errors are only printed, because success or failure has already been
                    // posted by this point.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void handlerFail(final Exception e) {
        if (mCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFail(e);
                }
            });

        }
    }

    private void handlerSuccess(final File file) {
        if (mCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(file);
                }
            });

        }
    }

    private void handlerProgress(final long total, final long current) {
        if (mCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onProgress(total, current);
                }
            });
        }
    }
    /**
     * All three methods are called on the main thread; onProgress gets the running byte count and
     * the total from the response.
     */
    public interface DownloadCallback {
        void onProgress(long total, long current);
        void onSuccess(File file);
        void onFail(Exception e);
    }

}
