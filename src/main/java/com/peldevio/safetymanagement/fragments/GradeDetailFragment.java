/*
 * Shows one trainee's grade record and lets the user download a file tied to it. The Grade comes
 * in as a serialized argument through newInstance. setContentView reads it, and fillData draws it
 * once findViewById has bound the views. The download button runs a chain: checkStoragePermission,
 * possibly a runtime request answered in onRequestPermissionsResult, then getDownloadLink to fetch
 * a URL and file name, then downloadFile to save the file under a Peldevio folder on external
 * storage and open it. The base class progress dialog covers the link request, and mDownloadDialog
 * takes over with byte progress during the transfer.
 */
package com.peldevio.safetymanagement.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.activities.ImageActivity;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.http.CommonFileDownloader;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.model.DownloadLink;
import com.peldevio.safetymanagement.model.Grade;
import com.peldevio.safetymanagement.utils.FileUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Class:GradeDetailFragment
 * @Description:成绩详情
 */
public class GradeDetailFragment extends BaseFragment {

    //上下拉刷新scroll view
    private PullToRefreshScrollView mScrollView;
    //头像
    private ImageView mIvPhoto;
    //姓名
    private TextView mTvName;
    //身份证
    private TextView mTvIdentity;
    //培训单位
    private TextView mTvDeptName;
    //成绩
    private TextView mTvGrade;
    //答案
    private TextView mTvAnswers;
    //正确答案
    private TextView mTvRightAnswers;
    //下载
    private Button mBtnDownload;
    //下载进度条
    private ProgressDialog mDownloadDialog;
    //学员成绩
    private Grade mGrade;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a separate detail layout; the Grade passed in is pulled out here so it is ready
        // before findViewById calls fillData.
        View view = inflater.inflate(R.layout.fragment_grade_detail, container, false);
        // Requires arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        mGrade = (Grade) getArguments().getSerializable(ARG_GRADE);
        return view;
    }

    @Override
    public void findViewById(View view) {
        ((CommonFragmentActivity) getActivity()).mTopLladd.setVisibility(View.GONE);
        mScrollView = view.findViewById(R.id.info_scrollview);
        mIvPhoto = view.findViewById(R.id.iv_photo);
        mTvName = view.findViewById(R.id.tv_name);
        mTvIdentity = view.findViewById(R.id.tv_identity);
        mTvDeptName = view.findViewById(R.id.tv_record_dept);
        mTvGrade = view.findViewById(R.id.tv_grade);
        mTvAnswers = view.findViewById(R.id.tv_grade_answers);
        mTvRightAnswers = view.findViewById(R.id.tv_grade_right_answers);
        mBtnDownload = view.findViewById(R.id.btn_download);
        mBtnDownload.setOnClickListener(this);
        // Pull modes are turned off, so the scroll view only scrolls and never triggers a refresh.
        mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Clears any click listener on the photo, so tapping it does nothing here.
        mIvPhoto.setOnClickListener(null);
        // Runs after every view above is bound, because fillData writes into all of them.
        fillData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the only handled id; it starts the permission check, which in turn leads to
            // the download.
            case R.id.btn_download:
                //下载文件
                checkStoragePermission();
            default:
                break;
        }
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // With no Grade the views keep their inflated defaults.
        if (mGrade == null) return;
        // Glide loads the face image asynchronously, showing the loading drawable first and the
        // fail drawable if the load fails.
        Glide.with(mIvPhoto.getContext())
                //加载的文件资源
                .load(mGrade.getFace())
                //缓存策略
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //加载失败时显示的图片
                .error(R.drawable.upload_ic_load_fail)
                //加载时的占位图
                .placeholder(R.drawable.upload_ic_loading)
                //进行精准缩放，不会变形，但显示的区域可能达不到ImageView大小
                .fitCenter()
                //加载到ImageView
                .into(mIvPhoto);

        mTvName.setText(mGrade.getPersonName());
        mTvIdentity.setText(mGrade.getIdentifyID());
        mTvDeptName.setText(mGrade.getTrainDepart());
        //成绩小于0，为未考试
        if (mGrade.getSGrade() < 0) {
            mTvGrade.setText(getString(R.string.train_no_test));
        } else {
            // Two decimals in a fixed locale, so a grade of 87.5 shows as "87.50" on every device.
            mTvGrade.setText(String.format(Locale.CHINA, "%.2f", mGrade.getSGrade()));
        }
        mTvAnswers.setText(mGrade.getAnswer());
        mTvRightAnswers.setText(mGrade.getRightAnswer());
    }

    /**
     * 显示原图
     *
     * @param link
     */
    private void showImageDetail(String link) {
        // Opens the full-size image in ImageActivity, passing data_type 2 with the link.
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra("data_type", 2);
        intent.putExtra("link", link);
        startActivity(intent);
    }

    /**
     * 获取下载链接
     */
    private void getDownloadLink() {
        // This dialog stays open on success and is closed only inside downloadFile, so the user
        // sees no gap before the download dialog appears.
        showProgressDialog(getString(R.string.get_download_link));
        IdRequest idRequest = new IdRequest();
        idRequest.setSort("");
        idRequest.setAction("DownLoadRecordPerson");
        // Needs mGrade to be non-null; the button is reachable even when fillData returned early.
        idRequest.setId(mGrade.getID());
        RequestClient
                .getRequestObservable(getRequestClient().getApi().getTrainRecordDownloadLink(idRequest.getParams(false, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new Consumer<ResultPack<DownloadLink>>() {
                    @Override
                    public void accept(ResultPack<DownloadLink> pack) throws Exception {
                        // Each failure branch below closes the dialog and shows a toast; only the
                        // success branch with data continues to the download.
                        if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                            DownloadLink downloadLink = pack.getData();
                            if (downloadLink != null) {
                                downloadFile(downloadLink.getUrl(), downloadLink.getFileName());
                            } else {
                                dismissProgressDialog();
                                showToast(getString(R.string.decode_data_error));
                            }
                        } else {
                            dismissProgressDialog();
                            // CODE_FAIL carries a readable server message; any other non-success
                            // code is turned into text from the attached throwable.
                            showToast(pack.getCode() == ResultPack.CODE_FAIL ? pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        // Transport errors that never became a ResultPack end up here, with the
                        // same dialog cleanup.
                        showToast(RequestClient.convertErrorMessage(throwable));
                    }
                });
    }

    /**
     * 下载文件
     *
     * @param downloadUrl 文件下载URL
     * @param fileName    文件名
     */
    private void downloadFile(String downloadUrl, String fileName) {
        // Files land in a fixed Peldevio folder at the external storage root, which is why write
        // permission is checked first.
        File dir = new File(Environment.getExternalStorageDirectory(), "Peldevio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getAbsoluteFile(), fileName);
        // Deletes any earlier file with the same name first, so the download writes a new copy
        // instead of leaving the old one in place.
        if (file.exists()) {
            file.delete();
        }
        // Swaps the link dialog for the download dialog. showDownloadDialog must run before
        // download(), because loading() reads mDownloadDialog.
        dismissProgressDialog();
        showDownloadDialog();
        new CommonFileDownloader(getContext(), new CommonFileDownloader.OnDownloadListener() {
            @Override
            public void onStart(String url, String filePath) {
            }

            // Hands the saved file's absolute path to FileUtils.openFile, which opens it from the
            // activity.
            @Override
            public void onSuccess(File saveFile) {
                //关闭进度框
                dismissDownloadDialog();
                //打开文件
                FileUtils.openFile(getActivity(), saveFile.getAbsolutePath());
            }

            // Rounded to the nearest step: with the default max of 100, current 50 of total 100
            // gives 50 + 0.5 = 50.5, which truncates to 50.
            @Override
            public void loading(long total, long current) {
                // Scales the byte count to the dialog's own max rather than assuming 100.
                int max = mDownloadDialog.getMax();
                //因为current/total为小数，所以需要使用double
                int progress = (int) ((double) current / total * max + 0.5d);
                //避免出现负数
                progress = progress < 0 ? 0 : progress;
                // The clamp below catches negative results; for example a total of -1 with current
                // 50 gives -5000 + 0.5 = -4999.5, which truncates to -4999 and becomes 0.
                mDownloadDialog.setProgress(progress);
            }

            @Override
            public void failed(String errorTip) {
                //关闭进度框
                dismissDownloadDialog();
                // The download listener supplies the error text, and it is shown as is.
                showToast(errorTip);
            }
        }).download(dir.getAbsolutePath(), fileName, downloadUrl);
    }

    /**
     * 判断存储权限，申请存储权限
     */
    private void checkStoragePermission() {
        // Builds a list of only the missing permissions, write first and then read, so the request
        // asks for nothing already granted.
        List<String> reqPermissions = new ArrayList<>();
        int readPerCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePerCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePerCheck != PackageManager.PERMISSION_GRANTED) {
            reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPerCheck != PackageManager.PERMISSION_GRANTED) {
            reqPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (reqPermissions.size() > 0) {
            // Request code 2 must match the case in onRequestPermissionsResult. Because this is
            // the fragment's requestPermissions, the answer comes back to this fragment.
            requestPermissions(reqPermissions.toArray(new String[reqPermissions.size()]), 2);
        } else {
            //有权限则执行方法
            getDownloadLink();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Starts as true, so an empty grantResults array leaves it true and the download
                // goes ahead.
                boolean isAllAllowed = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllAllowed = false;
                        break;
                    }
                }
                if (isAllAllowed) {
                    getDownloadLink();
                } else {
                    // Any denial shows a hint and closes the whole host activity, not just this
                    // fragment.
                    showToast(getString(R.string.per_storage_denied_hint));
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示下载进度框
     */
    private void showDownloadDialog() {
        // A new dialog is built for each download, so the previous progress never carries over.
        mDownloadDialog = new ProgressDialog(getActivity(), R.style.DialogTheme);
        //设置进度条形式
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //不显示进度百分比
        mDownloadDialog.setProgressPercentFormat(null);
        // The message comes from the downloading_update string resource.
        mDownloadDialog.setMessage(getString(R.string.downloading_update));
        mDownloadDialog.setCanceledOnTouchOutside(false);
        //返回键不能关闭
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        //调整对话框宽度
        Window window = mDownloadDialog.getWindow();
        // The window width is changed after show(), and the attributes are written back so the new
        // width takes effect.
        WindowManager.LayoutParams params = window.getAttributes();
        //适配屏幕宽度
        params.width = Tools.stdPx2pxInWidth(getActivity(), 504);
        window.setAttributes(params);
    }

    /**
     * 关闭下载进度框
     */
    private void dismissDownloadDialog() {
        // The guard lets this run even when the dialog was never created or is already closed.
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
    }

    /**
     * The argument key that newInstance and setContentView share.
     */
    private final static String ARG_GRADE = "grade";

    /**
     * Takes Serializable so it can go into the Bundle; setContentView casts it back to Grade, so
     * any other type fails there.
     */
    public static GradeDetailFragment newInstance(Serializable grade) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_GRADE, grade);
        GradeDetailFragment fragment = new GradeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
