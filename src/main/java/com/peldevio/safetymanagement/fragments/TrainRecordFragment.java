/*
 * Shows one training record's details, opens its related screens and downloads the record's file.
 * setContentView reads the arguments that newInstance stores. findViewById then binds the views,
 * wires the throttled click streams and fills the text fields. A download goes from the button
 * through checkStoragePermission, then onRequestPermissionsResult when a permission request is
 * needed, then getDownloadLink on an IO thread, then downloadFile. downloadFile replaces the
 * link-request progress dialog with the horizontal mDownloadDialog until the downloader reports
 * success or failure. The id mTrainId is shared by the content, grade and download actions.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.enums.CommonFragmentActivityType;
import com.peldevio.safetymanagement.http.CommonFileDownloader;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.model.DownloadLink;
import com.peldevio.safetymanagement.model.TrainRecord;
import com.peldevio.safetymanagement.utils.FileUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.widget.CommonItemView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Expects its host activity to be CommonFragmentActivity, whose top-bar button it takes over for
 * the QR share screen.
 */
public class TrainRecordFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in setContentView.
     */
    private static final String ARG_TRAIN_RECORD = "train_record";
    private static final String ARG_QR_TEXT = "qr_text";
    private static final String ARG_TRAIN_ID = "train_id";

    private TrainRecord mTrainRecord;
    private String mQrText;
    private String mTrainId;

    private ScrollView mScrollView;
    private TextView mTvTitle, mTvDept, mTvType, mTvDate, mTvPlace;     //标题，部门，类型，时间，地点
    private CommonItemView mCvContent, mCvPersonGrade;
    private Button mBtnDownload;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_train_record, container, false);
        // getArguments() must be non-null, as newInstance guarantees, but each of the three values
        // may be null; a null record leaves the text fields unfilled.
        mQrText = getArguments().getString(ARG_QR_TEXT);
        mTrainId = getArguments().getString(ARG_TRAIN_ID);
        // The Serializable passed to newInstance must be a TrainRecord or null, or this cast
        // throws ClassCastException.
        mTrainRecord = (TrainRecord) getArguments().getSerializable(ARG_TRAIN_RECORD);
        return view;
    }

    @Override
    public void findViewById(View view) {
        // Any other host activity type makes this cast throw, so the fragment only works inside
        // CommonFragmentActivity.
        LinearLayout topLladd = ((CommonFragmentActivity) getActivity()).mTopLladd;
        ImageView topIvAdd = ((CommonFragmentActivity) getActivity()).mTopIvAdd;
        // throttleFirst lets the first tap through and drops further taps within 800 ms, so a
        // double tap opens one screen; every click stream below uses the same guard.
        RxView.clicks(topLladd)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    Intent intent = new Intent(getActivity(), CommonFragmentActivity.class);
                    intent.putExtra("title", getString(R.string.qr_detail));
                    intent.putExtra("type", CommonFragmentActivityType.QrShare.ordinal());
                    // Without a record the share screen gets a null title but still gets the QR
                    // text.
                    intent.putExtra("trainTitle", mTrainRecord != null ? mTrainRecord.getTrainName() : null);
                    intent.putExtra("qrText", mQrText);
                    startActivity(intent);
                });
        topIvAdd.setImageResource(R.drawable.common_ic_topqr);
        mScrollView = view.findViewById(R.id.sv_train_record);
        mTvTitle = view.findViewById(R.id.tv_record_title);
        mTvDept = view.findViewById(R.id.tv_record_dept);
        mTvType = view.findViewById(R.id.tv_record_type);
        mTvDate = view.findViewById(R.id.tv_record_date);
        mTvPlace = view.findViewById(R.id.tv_record_place);
        mCvContent = view.findViewById(R.id.cv_content);
        mCvPersonGrade = view.findViewById(R.id.cv_grade);
        mBtnDownload = view.findViewById(R.id.btn_download);
        RxView.clicks(mCvContent)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    Intent intent = new Intent(getActivity(), CommonFragmentActivity.class);
                    intent.putExtra("title", getString(R.string.train_record_content));
                    intent.putExtra("type", CommonFragmentActivityType.TrainContent.ordinal());
                    // The content and grade screens get the id argument, not the record object, so
                    // they work even when mTrainRecord is null.
                    intent.putExtra("trainRecordId", mTrainId);
                    startActivity(intent);
                });
        RxView.clicks(mCvPersonGrade)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    Intent intent = new Intent(getActivity(), CommonFragmentActivity.class);
                    intent.putExtra("title", getString(R.string.person_grade));
                    intent.putExtra("type", CommonFragmentActivityType.GradeList.ordinal());
                    intent.putExtra("trainRecordId", mTrainId);
                    startActivity(intent);
                });
        // The download button does not fetch straight away; it first makes sure both storage
        // permissions are held.
        RxView.clicks(mBtnDownload)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> checkStoragePermission());
        // Runs last so that every TextView field is already assigned.
        fillData();
    }

    private void fillData() {
        if (mTrainRecord == null) {
            return;
        }
        mTvTitle.setText(mTrainRecord.getTrainName());
        mTvDept.setText(mTrainRecord.getDepartName());
        mTvType.setText(mTrainRecord.getTrainType());
        // Swapping the double dash for a newline and a single dash puts a start–end time range on
        // two lines.
        mTvDate.setText(mTrainRecord.getTrainTime().replace("——", "\n—"));
        mTvPlace.setText(mTrainRecord.getTrainPlace());
    }

    /**
     * Created afresh by showDownloadDialog before fileDownloader.download starts, so loading()
     * finds it set.
     */
    private ProgressDialog mDownloadDialog;

    private void getDownloadLink() {
        // This progress dialog covers only the link request; every outcome below dismisses it,
        // either here or in downloadFile just before the download dialog appears.
        showProgressDialog(getString(R.string.get_download_link));
        IdRequest request = new IdRequest();
        request.setSort("");
        request.setAction("DownLoadRecord");
        request.setId(mTrainId);
        RequestClient.getRequestObservable(getRequestClient()
                .getApi()
                .getTrainRecordDownloadLink(request.getParams(false, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(result -> {
                    // Three outcomes: success goes on to the download, CODE_FAIL shows the
                    // server's result info, and any other code shows the throwable carried in the
                    // result, converted to a message.
                    if (result.getCode() == ResultPack.CODE_SUCCESS) {
                        DownloadLink link = result.getData();
                        // A success result without data is treated as unreadable data, and no
                        // download starts.
                        if (link != null) {
                            downloadFile(link.getUrl(), link.getFileName());
                        } else {
                            dismissProgressDialog();
                            showToast(getString(R.string.decode_data_error));
                        }
                    } else if (result.getCode() == ResultPack.CODE_FAIL) {
                        dismissProgressDialog();
                        showToast(result.getResultInfo());
                    } else {
                        dismissProgressDialog();
                        showToast(RequestClient.convertErrorMessage(result.getThrowable()));
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                });
    }

    private void downloadFile(String url, String fileName) {
        // Files are kept in one fixed folder on external storage, which is created on first use.
        final File dir = new File(Environment.getExternalStorageDirectory(), "Examplesoft");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // fileName comes from the server response, so it is checked below before anything is
        // written.
        final File downloadFile = new File(dir.getAbsoluteFile(), fileName);
        // A name that resolves outside dir, for example through "..", ends the flow with the same
        // error toast as missing data.
        if (!isInsideFolder(dir, downloadFile)) {
            dismissProgressDialog();
            showToast(getString(R.string.decode_data_error));
            return;
        }
        if (downloadFile.exists()) {
            // An earlier copy with the same name is deleted so that the new download does not land
            // on a stale file.
            downloadFile.delete();
        }
        // The link-request dialog closes before the download dialog opens, so only one is ever on
        // screen.
        dismissProgressDialog();
        showDownloadDialog();
        CommonFileDownloader fileDownloader =
                new CommonFileDownloader(getContext(), new CommonFileDownloader.OnDownloadListener() {
                    @Override
                    public void onStart(String url, String filePath) {

                    }

                    @Override
                    public void onSuccess(File f) {
                        dismissDownloadDialog();
                        // The finished file is handed to FileUtils.openFile through its absolute
                        // path, inside the activity.
                        FileUtils.openFile(getActivity(), f.getAbsolutePath());
                    }

                    @Override
                    public void loading(long total, long current) {
                        // Maps bytes onto the dialog scale, rounded to the nearest step: with total
                        // 2000, current 500 and a max of 100, 0.25 * 100 + 0.5 = 25.5 gives 25.
                        int max = mDownloadDialog.getMax();
                        int progress = (int) ((double) current / total * max + 0.5);
                        // Keeps a negative ratio, such as one from a negative total, from setting
                        // a negative progress.
                        if (progress < 0) {
                            progress = 0;
                        }
                        mDownloadDialog.setProgress(progress);
                    }

                    @Override
                    public void failed(String errorTip) {
                        // On failure the download dialog closes and the downloader's own message
                        // is shown.
                        dismissDownloadDialog();
                        showToast(errorTip);
                    }

                });
        fileDownloader.download(dir.getAbsolutePath(), fileName, url);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling folder sharing the prefix from matching: with base /sd/dl/, the path
     * /sd/dl2/a fails. If canonicalisation throws, the result is false and the download is
     * refused.
     */
    private static boolean isInsideFolder(File folder, File child) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects only the storage permissions not yet granted; if none are missing the link is
     * fetched at once, otherwise request code 2 routes the answer to onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        List<String> permissions = new ArrayList<>();
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest
                .permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest
                .permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
        } else {
            getDownloadLink();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case 2:
                boolean allGranted = true;
                // A single denied entry is enough to refuse; an empty grantResults array leaves
                // allGranted true.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    getDownloadLink();
                } else {
                    showToast(getString(R.string.per_storage_denied_hint));
                    // A refusal closes the whole host activity, not just the download attempt.
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示下载提示对话框
     */
    private void showDownloadDialog() {
        // A new dialog is built for each download, and mDownloadDialog always points to the latest
        // one.
        mDownloadDialog = new ProgressDialog(getActivity(), R.style.DialogTheme);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the percentage text, leaving only the bar and its progress/max
        // numbers.
        mDownloadDialog.setProgressPercentFormat(null);
        mDownloadDialog.setMessage(getString(R.string.downloading_file));
        mDownloadDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss it; it closes only through dismissDownloadDialog on success or
        // failure.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        Window dialogWindow = mDownloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is set on the window after show(), converted from a design-scale value by
        // Tools.stdPx2pxInWidth.
        lp.width = Tools.stdPx2pxInWidth(getActivity(), 504);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 销毁下载提示对话框
     */
    private void dismissDownloadDialog() {
        // Guards against calls made before any download dialog was created or after it has closed.
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Builds the fragment with its arguments; trainId drives the content, grade and download
     * requests, and qrText goes to the share screen.
     */
    public static TrainRecordFragment newInstance(Serializable trainRecord, String qrText, String
            trainId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TRAIN_RECORD, trainRecord);
        args.putString(ARG_QR_TEXT, qrText);
        args.putString(ARG_TRAIN_ID, trainId);
        TrainRecordFragment fragment = new TrainRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
