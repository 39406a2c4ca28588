/*
 * Makes a QR code image from text passed in the arguments, shows it under a title, and offers to
 * share it. Once the views are bound, storage permissions are checked. createQr runs at once if
 * both are granted, or after the request-code-2 callback reports every result granted; otherwise
 * the hosting activity is finished. createQr writes a JPEG into a folder on external storage and
 * keeps its path in mQrPath, which showShare later attaches as the shared stream. The host must be
 * a CommonFragmentActivity, because its mTopLladd view is hidden.
 */
package com.peldevio.safetymanagement.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.qrcode.QrCodeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码分享界面
 */

public class QrShareFragment extends BaseFragment {

    private static final String ARG_QR_TEXT = "qrText";
    private static final String ARG_TRAIN_TITLE = "title";

    private String mQrText;
    private String mTrainTitle;

    private ImageView mIvQr;
    private TextView mTvTitle;
    private Button mBtnShare;

    /**
     * Null until createQr writes a file successfully; while null, sharing sends only text.
     */
    private String mQrPath;

    public QrShareFragment() {

    }


    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qr_share, container, false);
        mQrText = getArguments().getString(ARG_QR_TEXT);
        mTrainTitle = getArguments().getString(ARG_TRAIN_TITLE);
        return v;
    }

    @Override
    public void findViewById(View view) {
        ((CommonFragmentActivity) getActivity()).mTopLladd.setVisibility(View.GONE);
        mBtnShare = view.findViewById(R.id.btn_share);
        mIvQr = view.findViewById(R.id.iv_qr);
        mTvTitle = view.findViewById(R.id.tv_title);

        mBtnShare.setOnClickListener(this);
        mTvTitle.setText(mTrainTitle);
        // The QR is built only after both storage permissions are confirmed, because createQr
        // writes to external storage.
        checkStoragePermission();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                showShare();
                break;
        }
    }

    private void checkStoragePermission() {
        List<String> permissions = new ArrayList<>();

        int readPer = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePer = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If neither permission is granted, both go into one request of two permissions.
        if (writePer != PackageManager.PERMISSION_GRANTED) {
            //没有写SDCard权限，申请
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (readPer != PackageManager.PERMISSION_GRANTED) {
            //没有读取SDCard权限，申请
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissions.size() > 0) {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            // Request code 2 is matched in onRequestPermissionsResult.
            requestPermissions(permissionArray,
                    2);
        } else {
            createQr();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            boolean permissionGranted = true;
            // Any denied result is enough to refuse. An empty grantResults array leaves
            // permissionGranted true, so createQr runs.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
            if (permissionGranted) {
                createQr();
            } else {
                showToast(getString(R.string.per_storage_denied_hint));
                // Denial closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        }
    }

    private void createQr() {
        String qrText = mQrText;
        File dir = new File(Environment.getExternalStorageDirectory(), "Peldevio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp gives each call its own file. The delete only matters if a file with the
        // same millisecond name already exists.
        File qrFile = new File(dir, "QR_" + System.currentTimeMillis() + ".jpg");
        if (qrFile.exists()) {
            qrFile.delete();
        }

        // mQrPath is set only when createQRImage reports success, so a failed write leaves sharing
        // text-only.
        if (QrCodeUtils.createQRImage(qrText, 500, null, qrFile.getAbsolutePath())) {
            Glide.with(this)
                    .load(qrFile.getAbsoluteFile())
                    .apply(new RequestOptions()
                            .centerInside())
                    .into(mIvQr);
            mQrPath = qrFile.getAbsolutePath();
        }
    }

    private void showShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Without a generated file, no stream is set and only the subject and title text are sent.
        shareIntent.setType("text/plain");
        if (!TextUtils.isEmpty(mQrPath)) {
            File file = new File(mQrPath);
            if (file.exists() && file.isFile()) {
                // With a file present, the type changes to an image and the file is attached as a
                // file Uri.
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.qr_record_share_title));
        shareIntent.putExtra(Intent.EXTRA_TEXT, mTrainTitle);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.qr_share_name)));
    }

    /**
     * The title comes first and the QR text second, the reverse of the order the keys are stored
     * in.
     */
    public static QrShareFragment newInstance(String trainTitle, String qrText) {
        Bundle args = new Bundle();
        args.putString(ARG_QR_TEXT, qrText);
        args.putString(ARG_TRAIN_TITLE, trainTitle);
        QrShareFragment fragment = new QrShareFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
