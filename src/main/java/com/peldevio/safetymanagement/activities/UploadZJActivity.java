/*
 * Collects a form of text fields, a chosen date and one image, checks that none is empty, and
 * uploads them as a multipart POST, then posts an EventBus event and closes. Clicks on the image
 * area lead either to an add dialog (permission check, then gallery or camera, then
 * onActivityResult appends a path and showImage displays it) or to a detail screen that can send
 * back a delete request. The OK button runs prepare: saveInput copies the views into mPostZJ,
 * checkZJInput stops at the first empty value, and doUploadZJ compresses the images on an io
 * thread and sends them. mImagePathList holds source paths; mCompressImagePathList holds temporary
 * compressed copies that are deleted after success, before recompressing, or in onDestroy.
 */
package com.peldevio.safetymanagement.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.enums.EventBusEnum;
import com.peldevio.safetymanagement.http.ProcessRequestBody;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.RxProcessedRequest;
import com.peldevio.safetymanagement.http.post.PostZJ;
import com.peldevio.safetymanagement.utils.DateTimeUtils;
import com.peldevio.safetymanagement.utils.FileUtils;
import com.peldevio.safetymanagement.utils.ImageUtils;
import com.peldevio.safetymanagement.utils.Log;
import com.peldevio.safetymanagement.utils.StrUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.widget.ClearableEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.view.RxView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UploadZJActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Read from the "id" intent extra and stored as the user id of mPostZJ; null if the extra is
     * absent.
     */
    private String mId;

    /**
     * One instance is reused across attempts; saveInput overwrites its fields on each OK press,
     * and a retry sends whatever was last saved.
     */
    private PostZJ mPostZJ;
    /**
     * 内部使用
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; they are
     * separate from the permission request codes 2 and 3.
     */
    private static final int RESULT_CAMERA_IMAGE = 2;
    private static final int RESULT_PHOTO_DETAIL = 3;

    private android.app.ProgressDialog mUploadDialog;
    private ImageView mImageView;
    private ImageButton mDeleteButton;
    private ClearableEditText mNameInput, mNumInput, mIndateInput, mFzdeptInput;
    /**
     * MediaStore row created in startCamera before the camera opens; onActivityResult resolves it
     * back to a file path, so it must be set before a camera result arrives.
     */
    private Uri mImageUri;

    /**
     * Source image paths. Only index 0 is displayed or opened in detail, and whether the list is
     * empty decides if a tap opens the add dialog or the detail screen.
     */
    private List<String> mImagePathList;
    /**
     * Compressed copies made by compressImages; they are removed after a successful upload, before
     * each new compression, and in onDestroy.
     */
    private List<String> mCompressImagePathList;
    private TextView mFzdateText;
    /**
     * Created lazily on the first date tap and reused afterwards.
     */
    private DatePickerDialog mDatePickerDialog;

    @Override
    protected int initView() {
        return R.layout.activity_upload_zj;
    }

    @Override
    protected void findViewById() {
        mId = getIntent().getStringExtra("id");
        mPostZJ = new PostZJ();
        mPostZJ.setUserid(mId);
        mImagePathList = new ArrayList<>();
        mCompressImagePathList = new ArrayList<>();

        // throttleFirst lets the first click through and drops further clicks for 800 ms, so a
        // double tap cannot trigger an action twice; each subscription goes through bindLifecycle
        // from the base class.
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> onBackPressed());


        mImageView = findViewById(R.id.zj_image_show);

        mDeleteButton = findViewById(R.id.zj_delete_button);
        mNameInput = findViewById(R.id.name_input);

        mNumInput = findViewById(R.id.num_input);
        mFzdateText = findViewById(R.id.fzdate);

        mIndateInput = findViewById(R.id.indate_input);
        mIndateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The view's text is filtered instead of s. setText re-enters this callback with
                // the filtered text, and that pass changes nothing once the filter returns its
                // input unchanged, so the loop ends after one extra call.
                String input = mIndateInput.getText().toString();
                String filtered = StrUtils.stringNumFilter(input);
                Log.d("StrUtils", "S: " + s + " start: " + start + " before: " + before + " count: " + count);
                if (!input.equals(filtered)) {
                    mIndateInput.setText(filtered);
                    showToast(getString(R.string.zj_indate_only_num));
                }
                // Runs on every change, so the cursor jumps to the end even after an edit in the
                // middle of the text.
                mIndateInput.setSelection(mIndateInput.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mFzdeptInput = findViewById(R.id.fzdept_input);

        RxView.clicks(mDeleteButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> deletePhoto());

        RxView.clicks(mImageView)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    // An empty list means nothing is shown yet, so the tap adds an image;
                    // otherwise it opens the current one.
                    if (mImagePathList.isEmpty()) {
                        showImageAddDialog();
                    } else {
                        showImageDetail();
                    }
                });

        RxView.clicks(mFzdateText)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    getDate();
                });

        RxView.clicks(findViewById(R.id.ok_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> prepare());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one case runs per call, so this flag needs no reset between the two loops.
        boolean isAllGranted = true;
        switch (requestCode) {
            // 2 and 3 are the request codes passed to requestPermissions in checkStoragePermission
            // and checkCameraPermission, not the RESULT_* activity codes.
            case 2:
                // Any single denied permission blocks the gallery, even when the others were
                // granted.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    selectPhoto();
                } else {
                    showToast(getString(R.string.per_storage_denied_hint));
                }
                break;
            case 3:
                // Camera, read and write must all be granted before the camera starts.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    startCamera();
                } else {
                    showToast(getString(R.string.per_all_denied_hint));
                }
                break;
            default:
                // Codes other than 2 and 3 belong to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                if (resultCode == RESULT_OK) {
                    // A missing result intent ends here without calling showImage, so the view
                    // stays as it was.
                    if (data == null) {
                        Toast.makeText(this, "获取照片路径失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // FileUtils turns the returned content Uri into a file path. An empty path is
                    // skipped and a repeated path is not added twice, yet showImage still runs and
                    // redraws index 0.
                    String imagePath = FileUtils.getPath(this, data.getData());
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (!mImagePathList.contains(imagePath)) {
                            mImagePathList.add(imagePath);
                        }
                    }
                    showImage();
                }
                break;
            case RESULT_CAMERA_IMAGE:
                if (resultCode == RESULT_OK) {
                    String imagePath;
                    try {
                        // Resolves the Uri inserted in startCamera; any exception falls back to an
                        // empty string, which is still added to the list.
                        imagePath = ImageUtils.getRealPathFromURI(this, mImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imagePath = "";
                    }
                    android.util.Log.d("UploadProblemActivity", "Camera imagePath: " + imagePath);
                    mImagePathList.add(imagePath);
                    showImage();
                }
                break;
            case RESULT_PHOTO_DETAIL:
                // The detail screen asks for removal by returning the boolean extra "delete" as
                // true.
                if (resultCode == RESULT_OK && data.getBooleanExtra("delete", false)) {
                    deletePhoto();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a successful upload this list is already cleared, so only copies left by failed or
        // unfinished attempts are deleted here.
        if (mCompressImagePathList != null && !mCompressImagePathList.isEmpty()) {
            //检查是否是没有上传成功的，是则将其删除
            ImageUtils.deleteFiles(mCompressImagePathList);
        }
    }

    private void showImageAddDialog() {
        // Three-button chooser with a transparent background and no title; each choice dismisses
        // the dialog after starting its permission check.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_three_button);
        dialog.setCanceledOnTouchOutside(true);
        Button photoIcon = dialog.findViewById(R.id.dialog_btn_photo);
        Button cameraIcon = dialog.findViewById(R.id.dialog_btn_camera);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel);

        photoIcon.setOnClickListener(v -> {
            checkStoragePermission();
            dialog.dismiss();
        });
        cameraIcon.setOnClickListener(v -> {
            checkCameraPermission();
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // Overrides the earlier true, so only the buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The width is set after show(), converting 504 with Tools.stdPx2pxInWidth for this
        // screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Tools.stdPx2pxInWidth(this, 504);
        window.setAttributes(lp);
    }

    private void showImage() {
        // Only the first path is loaded, and the disk cache is off, so the file is read again on
        // every call.
        if (!mImagePathList.isEmpty()) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mImageView.getContext())
                    .load(new File(mImagePathList.get(0)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.upload_ic_load_fail)
                    .placeholder(R.drawable.upload_ic_loading)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true means the listener has handled the failure, so Glide
                            // does not draw the error drawable; the list is cleared instead and
                            // the view goes back to its empty add state.
                            mImagePathList.clear();
                            mImageView.setImageResource(R.drawable.upload_drawable_addimage);
                            mDeleteButton.setVisibility(View.GONE);
                            showToast(getString(R.string.add_image_invivdle));
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // false lets Glide place the loaded drawable into the view as usual.
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(mImageView);
            // Shown at once, before loading ends; a failed load hides it again in onLoadFailed.
            mDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the first path as "link" with data_type 1; a delete choice returns under
     * RESULT_PHOTO_DETAIL.
     */
    private void showImageDetail() {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("data_type", 1);
        intent.putExtra("link", mImagePathList.get(0));
        startActivityForResult(intent, RESULT_PHOTO_DETAIL);
    }

    /**
     * Returns the view to its empty state, with CENTER scaling in place of the CENTER_INSIDE used
     * for a loaded image. Compressed copies are left for compressImages or onDestroy to remove.
     */
    private void deletePhoto() {
        mImagePathList.clear();
        mImageView.setImageResource(R.drawable.upload_drawable_addimage);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mDeleteButton.setVisibility(View.GONE);
    }


    /**
     * The first call builds the picker preset to today; later calls reopen the same instance
     * preset to the current moment through showWithTime.
     */
    private void getDate() {
        Calendar now = Calendar.getInstance();
        if (mDatePickerDialog == null) {
            mDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        } else {
            mDatePickerDialog.showWithTime(getFragmentManager(), "DatePickerDialog", now);
        }
    }

    /**
     * monthOfYear uses the same zero-based months as Calendar.MONTH, so picking March gives 2 and
     * is set directly. The other fields keep the current time of day, and only the date is
     * formatted.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mFzdateText.setText(DateTimeUtils.getYearMonthDayDate(calendar.getTime()));
        // Clears the error that checkZJInput sets when no date has been chosen.
        mFzdateText.setError(null);
    }

    /**
     * The date comes from the text view that onDateSet fills, not from a text input, and the path
     * list is handed over as the same list object.
     */
    public void saveInput() {
        mPostZJ.setName(mNameInput.getText().toString());
        mPostZJ.setNum(mNumInput.getText().toString());
        mPostZJ.setFzDate(mFzdateText.getText().toString());
        mPostZJ.setInDate(mIndateInput.getText().toString());
        mPostZJ.setFzDept(mFzdeptInput.getText().toString());
        mPostZJ.setImgFiles(mImagePathList);
    }

    /**
     * 上传证件前保存并检查输入
     */
    private void prepare() {
        // Must run first, because checkZJInput reads mPostZJ, not the views.
        saveInput();
        if (checkZJInput()) doUploadZJ();
    }

    /**
     * The dialog is built once; later calls only update the message, and show() runs only when it
     * is hidden.
     */
    private void showUploadDialog(String msg) {
        if (mUploadDialog == null) {
            mUploadDialog = new android.app.ProgressDialog(this, R.style.DialogTheme);
            mUploadDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            mUploadDialog.setIndeterminate(true);
            mUploadDialog.setProgressNumberFormat(null);
            mUploadDialog.setProgressPercentFormat(null);
            mUploadDialog.setCancelable(false);
            mUploadDialog.setCanceledOnTouchOutside(false);
            Window window = mUploadDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Tools.stdPx2pxInWidth(this, 504);
            window.setAttributes(lp);
        }
        mUploadDialog.setMessage(msg);
        if (!mUploadDialog.isShowing()) mUploadDialog.show();
    }


    /**
     * Checks run in form order (name, number, date, in-date, department, image) and return at the
     * first empty one, so each press marks at most one error.
     */
    private boolean checkZJInput() {
        if (TextUtils.isEmpty(mPostZJ.getName())) {
            mNameInput.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.zj_name)));
            return false;
        }
        if (TextUtils.isEmpty(mPostZJ.getNum())) {
            mNumInput.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.zj_num)));
            return false;
        }
        // The date is shown in a TextView, so its error also goes to a toast.
        if (TextUtils.isEmpty(mPostZJ.getFzDate())) {
            mFzdateText.setError(String.format(getString(R.string.empty_user_type_hint),
                    getString(R.string.zj_fzdate)));
            showToast(String.format(getString(R.string.empty_user_type_hint),
                    getString(R.string.zj_fzdate)));
            return false;
        }
        if (TextUtils.isEmpty(mPostZJ.getInDate())) {
            mIndateInput.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.zj_indate)));
            return false;
        }
        if (TextUtils.isEmpty(mPostZJ.getFzDept())) {
            mFzdeptInput.setError(String.format(getString(R.string.empty_input_hint),
                    getString(R.string.zj_fzdept)));
            return false;
        }
        if (!mPostZJ.hasImage()) {
            showToast(String.format(getString(R.string.empty_user_type_hint),
                    getString(R.string.zj_add_img)));
            return false;
        }

        return true;
    }

    private void compressImages() {
        // Deletes the previous attempt's copies first, so retries do not pile up temporary files.
        if (!mCompressImagePathList.isEmpty()) {
            ImageUtils.deleteFiles(mCompressImagePathList);
            mCompressImagePathList.clear();
        }
        if (mPostZJ.hasImage()) {
            for (String imagePath : mPostZJ.getImgFiles()) {
                // A null result is skipped, so the compressed list can be shorter than the source
                // list.
                String compressedPath = ImageUtils.compressImage(this, imagePath);
                if (compressedPath != null) {
                    mCompressImagePathList.add(compressedPath);
                }
            }
        }
    }

    /**
     * Each call, whether from OK or from retry, shows the spinner, builds a new RxProcessedRequest
     * and starts one upload.
     */
    private void doUploadZJ() {
        showUploadDialog(getString(R.string.uploading));
        final RxProcessedRequest rxProcessedRequest = new RxProcessedRequest();
        // Upload fractions become progress values; with a max of 100, a fraction of 0.25 sets 25.
        rxProcessedRequest.progressObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(fraction -> mUploadDialog.setProgress((int) (fraction * mUploadDialog.getMax())));
        // just(0) only triggers the chain, so compression and file creation run on the io
        // scheduler set by subscribeOn, off the main thread.
        RequestClient.getRequestObservable(Observable.just(0)
                .map(integer -> {
                    compressImages();

                    Map<String, File> fileParams = new HashMap<>();
                    if (!mCompressImagePathList.isEmpty()) {
                        //图片类型文件
                        for (int i = 0; i < mCompressImagePathList.size(); i++) {
                            String imagePath = mCompressImagePathList.get(i);
                            File imageFile = new File(imagePath);
                            // Keys follow the compressed list order: two images give img0 and
                            // img1.
                            fileParams.put("img" + i, imageFile);
                        }
                    }

                    return fileParams;
                }).flatMap(files -> {
                    // The action is set again on every attempt, just before the parameters are
                    // built.
                    mPostZJ.setAction("AddPaper");
                    // Wrapping the multipart body in this request object is what feeds the
                    // progress stream subscribed to above.
                    ProcessRequestBody postBody = rxProcessedRequest.processRequestBody(RequestClient.filesToMultipartBody(files));
                    return getRequestClient().getApi().normalPost(mPostZJ.toParams(true), postBody);
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack -> {
                    // A new RxProcessedRequest is made for each attempt and disposed once the
                    // response arrives or the handling fails.
                    rxProcessedRequest.dispose();
                    // On success the temporary files are deleted and the list cleared, so
                    // onDestroy finds nothing left to delete; the event is posted before finish().
                    if (resultPack.getCode() == ResultPack.CODE_SUCCESS) {
                        mUploadDialog.dismiss();
                        showToast(getString(R.string.upload_success));
                        ImageUtils.deleteFiles(mCompressImagePathList);
                        mCompressImagePathList.clear();

                        EventBus.getDefault().post(EventBusEnum.AddedZJ);

                        finish();
                    } else {
                        mUploadDialog.dismiss();
                        // CODE_FAIL shows the server's own message; any other non-success code
                        // shows the text converted from the stored throwable.
                        String msg = resultPack.getCode() == ResultPack.CODE_FAIL ? resultPack.getResultInfo() : RequestClient.convertErrorMessage(resultPack.getThrowable());
                        showErrorDialog(msg);
                    }
                }, throwable -> {
                    // Errors raised by the stream itself, such as in compression or the request,
                    // end up here.
                    rxProcessedRequest.dispose();
                    mUploadDialog.dismiss();
                    showErrorDialog(RequestClient.convertErrorMessage(throwable));
                });
    }

    /**
     * Retry calls doUploadZJ directly without saveInput or checkZJInput, so it resends the values
     * saved at the last OK press; cancel only closes the dialog.
     */
    private void showErrorDialog(String msg) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
        TextView hintText = dialog.findViewById(R.id.dialog_text);
        okButton.setText(R.string.retry);
        cancelButton.setText(R.string.cancel);
        hintText.setText(String.format(getString(R.string.upload_error_hint), msg));

        okButton.setOnClickListener(v -> {
            doUploadZJ();
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Tools.stdPx2pxInWidth(this, 504);
        window.setAttributes(lp);
    }

    /**
     * Only permissions not yet granted are requested, under code 2; when both are already held the
     * gallery opens at once.
     */
    private void checkStoragePermission() {
        List<String> permissionList = new ArrayList<>();
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 2);
        } else {
            selectPhoto();
        }
    }

    /**
     * Same pattern as the storage check, adding CAMERA and using code 3.
     */
    private void checkCameraPermission() {
        List<String> permissionList = new ArrayList<>();
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 3);
        } else {
            startCamera();
        }
    }

    /**
     * Opens a picker over external images; its result intent carries the chosen content Uri.
     */
    private void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    /**
     * A MediaStore row is inserted first, so the camera writes its photo to that Uri through
     * EXTRA_OUTPUT, and onActivityResult reads it back through mImageUri.
     */
    private void startCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Peldevio Image Upload");
        mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, RESULT_CAMERA_IMAGE);
    }
}
