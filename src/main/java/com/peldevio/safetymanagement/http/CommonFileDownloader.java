/*
 * Prepares a local target for a download and hands the transfer to MainFileDownloader. It checks
 * the URL, falls back to the URL's last path part for the file name, creates the directory and
 * removes any existing file of that name. It then reports onStart and forwards
 * MainFileDownloader's fail, success and progress callbacks to the optional OnDownloadListener,
 * each behind a null check.
 */
package com.peldevio.safetymanagement.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 通用文件下载类
 */
public class CommonFileDownloader {

    private Context mContext;
    private OnDownloadListener mDownloadListener;

    public CommonFileDownloader(Context mContext, OnDownloadListener downloadListener) {
        this.mContext = mContext;
        mDownloadListener = downloadListener;
    }

    /**
     * Same as the four-argument form with the URL encode flag set to true.
     */
    public void download(String rootDir, String saveFileName, String downUrl) {
        download(rootDir, saveFileName, downUrl, true);
    }

    /**
     * 文件下载，本地已存在同名文件时先删除
     * @param rootDir      文件本地存储路径，一般是文件夹，不需要以 / 结尾
     * @param saveFileName 本地存储文件名
     * @param downUrl      服务器下载的路径
     * @param isEncodeUrl 传给下载器的链接编码标志
     */
    public void download(String rootDir, String saveFileName, String downUrl, boolean isEncodeUrl) {

        /**
         * 如果下载路径为空，则不执行下载操作
         */
        if (TextUtils.isEmpty(downUrl)) {
            // An empty or null URL returns silently, without calling any listener method.
            return;
        }
        /**
         * 当下载路径不为空，继续执行，如果自定义的文件名为空，则采用下载链接的文件名来
         * 代替
         */
        if (TextUtils.isEmpty(saveFileName)) {
            String urlParts[] = downUrl.split("/");
            final int length = urlParts.length;
            if (0 >= length) {
                // Reached for URLs made only of slashes such as "/", which split to an empty
                // array.
                return;
            }
            saveFileName = urlParts[length - 1];
        }
        /**
         * 查看当前的存储路径是否存在，如果不存在则创建之~
         */
        File dirFile = new File(rootDir);
        if (!(dirFile.exists() && dirFile.isDirectory())) {
            // mkdirs also creates missing parent directories.
            dirFile.mkdirs();
        }
        /**
         * 构建下载的文件对象
         */
        File saveFile = new File(dirFile.getAbsoluteFile(), saveFileName);
        final String saveFilePath = saveFile.getAbsolutePath(); //最终的存储文件路径

        //如果文件存在，则删除之
        if (saveFile.exists()) {
            // The old file is removed before the download begins, so it is gone even if the
            // download then fails.
            saveFile.delete();
        }

        /**
         * 通知开始下载
         */
        if (mDownloadListener != null) {
            // The listener gets the absolute target path before any progress is reported.
            mDownloadListener.onStart(downUrl, saveFilePath);
        }
        //开始下载，并把结果回调给监听器
        MainFileDownloader downloader = new MainFileDownloader(new MainFileDownloader.DownloadCallback() {
            @Override
            public void onFail(Exception e) {
                if (mDownloadListener != null) {
                    // The exception is not passed on; the listener only receives this fixed
                    // message.
                    mDownloadListener.failed("文件下载失败");
                }
            }

            @Override
            public void onSuccess(File file) {
                if (mDownloadListener != null) {
                    mDownloadListener.onSuccess(file);
                }
            }

            @Override
            public void onProgress(long total, long current) {
                if (mDownloadListener != null) {
                    mDownloadListener.loading(total, current);
                }
            }
        });
        downloader.downLoadFile(downUrl, saveFileName, dirFile.getAbsolutePath(), isEncodeUrl);
    }

    public interface OnDownloadListener {

        void onStart(String url, String filePath);

        void onSuccess(File file);

        void failed(String errorTip);

        void loading(long total, long current);
    }
}
