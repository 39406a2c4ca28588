/*
 * Screen for reporting a safety problem: the user attaches one photo from the gallery or camera,
 * writes a description of up to 100 characters, picks a type and a check date, while department
 * and checker name come from the logged-in record in the local database. Pressing OK runs
 * saveInput to copy the form into mPostProblem, then checkProblemInput, then doUploadProblem. The
 * upload compresses the photo off the main thread, sends it as a multipart post with a progress
 * spinner, and on success deletes the compressed copies, posts an event and finishes.
 * mImagePathList is the state shared by the pick, camera, detail-view and delete paths, and
 * mCompressImagePathList tracks temporary compressed files until they are deleted. Gallery and
 * camera actions first pass a permission check and resume in onRequestPermissionsResult when a
 * request had to be made.
 */
package com.peldevio.safetymanagement.activities;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.enums.EventBusEnum;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.RxProcessedRequest;
import com.peldevio.safetymanagement.http.post.PostProblem;
import com.peldevio.safetymanagement.model.Login;
import com.peldevio.safetymanagement.utils.DateTimeUtils;
import com.peldevio.safetymanagement.utils.FileUtils;
import com.peldevio.safetymanagement.utils.ImageUtils;
import com.peldevio.safetymanagement.utils.Log;
import com.peldevio.safetymanagement.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.view.RxView;
import com.litesuits.orm.db.assit.QueryBuilder;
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

/**
 * Implements OnDateSetListener so the date picker created in getDate reports the chosen day back
 * through onDateSet.
 */
public class UploadProblemActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Enforced by truncation in the description watcher and shown to the user as a
     * remaining-character count.
     */
    private static final int DES_MAX_LENGTH = 100;
    /**
     * Activity-result codes dispatched in onActivityResult; they arrive through a different
     * callback from the permission codes 2 and 3, so equal numbers do not collide.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int RESULT_CAMERA_IMAGE = 2;
    private static final int RESULT_PHOTO_DETAIL = 3;

    /**
     * Paths of chosen photos; only index 0 is displayed or opened, and an empty list means no
     * photo, which decides whether an image click adds or views.
     */
    private List<String> mImagePathList;    // only store one image
    /**
     * Filled by compressImages inside the upload chain and read to build the file parts; the files
     * are deleted on success, before each new compression and in onDestroy.
     */
    private List<String> mCompressImagePathList;    // compressed images, store one

    private ImageView mImageView;
    private ImageButton mDeleteButton;

    private TextView mDesTextNum;
    private EditText mDesInput;

    private ViewGroup mLlTypeNormal, mLlTypeBig;

    private TextView mCheckdeptText, mCheckuserText, mCheckdateText;

    /**
     * Request model filled by saveInput and the two type rows; the type is set only by those rows,
     * and checkProblemInput rejects a type of 0 or less.
     */
    private PostProblem mPostProblem;

    /**
     * Created lazily in showUploadDialog and reused for every retry.
     */
    private ProgressDialog mUploadDialog;

    /**
     * Created on the first date click and reused afterwards.
     */
    private DatePickerDialog mDatePickerDialog;

    /**
     * MediaStore URI inserted by startCamera before the camera starts; onActivityResult resolves
     * it to a file path once the camera returns.
     */
    private Uri mImageUri;
    private String mId;

    @Override
    protected int initView() {
        return R.layout.activity_upload_problem;
    }

    @Override
    protected void findViewById() {
        // The request model is created and given the user id before any click handler is wired,
        // since those handlers write into mPostProblem.
        mId = getIntent().getStringExtra("id");
        mPostProblem = new PostProblem();
        mPostProblem.setUserid(mId);

        mImagePathList = new ArrayList<>();
        mCompressImagePathList = new ArrayList<>();

        // Every clickable view uses throttleFirst(800 ms): only the first click in each 800 ms
        // window passes, so a double tap does not open two dialogs or start two uploads.
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> onBackPressed());

        mImageView = findViewById(R.id.pro_image_show);
        mDeleteButton = findViewById(R.id.pro_delete_button);
        mDesTextNum = findViewById(R.id.describe_text_num);
        mDesInput = findViewById(R.id.describe_input);
        mLlTypeNormal = findViewById(R.id.ll_type_normal);
        mLlTypeBig = findViewById(R.id.ll_type_big);

        mCheckdeptText = findViewById(R.id.checkdept_text);
        mCheckuserText = findViewById(R.id.checkuser_text);
        mCheckdateText = findViewById(R.id.checkdate_text);

        // The counter starts at the full 100 remaining characters.
        mDesTextNum.setText(String.format(getString(R.string.pro_des_text_num), DES_MAX_LENGTH));

        // Looks up the login record flagged isLogedIn; the first match supplies checker name and
        // department, and with no match both stay empty, which checkProblemInput does not check.
        QueryBuilder queryBuilder = new QueryBuilder(Login.class);
        queryBuilder.where("isLogedIn=?", new Boolean[]{true});
        List<Login> loginList = BaseApplication.liteDataBase.query(queryBuilder);
        String name = "";
        String deptName = "";
        if (loginList != null && loginList.size() > 0) {
            name = loginList.get(0).getName();
            deptName = loginList.get(0).getDept().getName();
        }

        mCheckuserText.setText(name);
        mCheckdeptText.setText(deptName);
        // The check date defaults to today so the date check passes unless the user never had a
        // date set.
        mCheckdateText.setText(DateTimeUtils.getYearMonthDayDate(Calendar.getInstance().getTime()));

        RxView.clicks(mDeleteButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> deletePhoto());

        RxView.clicks(mImageView)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> {
                    // An empty list means no photo yet, so the click offers gallery or camera;
                    // otherwise it opens the full view, which can send back a delete request.
                    if (mImagePathList.isEmpty()) {
                        showImageAddDialog();
                    } else {
                        showImageDetail();
                    }
                });

        RxView.clicks(mLlTypeNormal)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> {
                    // Type 1 and type 2 are the two selectable categories; the selected flags are
                    // toggled so only one row appears chosen.
                    mPostProblem.setType(1);
                    mLlTypeNormal.setSelected(true);
                    mLlTypeBig.setSelected(false);
                });

        RxView.clicks(mLlTypeBig)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> {
                    mPostProblem.setType(2);
                    mLlTypeNormal.setSelected(false);
                    mLlTypeBig.setSelected(true);
                });

        mDesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text exceeds 100 characters, for example after pasting to 120, it is
                // cut to the first 100 and the cursor's old end is clamped to the new length, so
                // 120 becomes 100. setText re-enters this watcher, but that pass sees 100
                // characters and only updates the counter.
                Editable ed = mDesInput.getText();
                if (ed.length() > DES_MAX_LENGTH) {
                    int selection = Selection.getSelectionEnd(ed);
                    mDesInput.setText(ed.toString().substring(0, DES_MAX_LENGTH));
                    ed = mDesInput.getText();
                    Selection.setSelection(ed, selection > ed.length() ? ed.length() : selection);
                }
                // The counter shows what is left, e.g. 37 typed characters give 63.
                mDesTextNum.setText(String.format(getString(R.string.pro_des_text_num),
                        DES_MAX_LENGTH - ed.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RxView.clicks(mCheckdateText)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> getDate());

        Button okButton = findViewById(R.id.ok_button);
        // OK runs the save, validate and upload sequence in prepare.
        RxView.clicks(okButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(obj -> prepare());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 2 and 3 are the ones passed in checkStoragePermission and
        // checkCameraPermission. The action only continues if every requested permission was
        // granted.
        if (requestCode == 2) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                selectPhoto();
            } else {
                showToast(getString(R.string.per_storage_denied_hint));
            }
        } else if (requestCode == 3) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                startCamera();
            } else {
                showToast(getString(R.string.per_all_denied_hint));
            }
        } else {
            // Any other request code is left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK with no intent leaves the list untouched and only shows a toast.
                    if (data == null) {
                        Toast.makeText(UploadProblemActivity.this, "获取照片路径失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Uri selectedImage = data.getData();
                    // FileUtils turns the content URI into a file path; an empty path or one
                    // already in the list is not added, but showImage still runs to redisplay
                    // index 0.
                    String imagePath = FileUtils.getPath(this, selectedImage);

                    if (!TextUtils.isEmpty(imagePath) && !mImagePathList.contains(imagePath)) {
                        mImagePathList.add(imagePath);
                    }

                    showImage();
                }
                break;
            case RESULT_CAMERA_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath;
                    try {
                        // The camera wrote into mImageUri set by startCamera; if resolving it
                        // throws, the trace is printed and the path becomes empty, and that empty
                        // path is still added when not already present.
                        imagePath = ImageUtils.getRealPathFromURI(UploadProblemActivity.this, mImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imagePath = "";
                    }
                    Log.d("UploadProblemActivity", "Camera imagePath: " + imagePath);
                    if (!mImagePathList.contains(imagePath)) {
                        mImagePathList.add(imagePath);
                    }
                    showImage();
                }
                break;
            case RESULT_PHOTO_DETAIL:
                if (resultCode == RESULT_OK) {
                    // ImageActivity returns the delete extra as true when the user removed the
                    // photo there; handling it is then the same as pressing the delete button.
                    boolean isDelete = data.getBooleanExtra("delete", false);
                    if (isDelete) {
                        deletePhoto();
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compressed files left by an upload that never succeeded are removed here; after a
        // success the list is already empty.
        if (mCompressImagePathList != null && !mCompressImagePathList.isEmpty()) {
            ImageUtils.deleteFiles(mCompressImagePathList);
        }
    }

    private void showImageAddDialog() {
        // Dialog with gallery, camera and cancel buttons; each button dismisses it after starting
        // its action.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_three_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //使用android获取焦点的方式来隐藏虚拟键盘
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button photoButton = dialog.findViewById(R.id.dialog_btn_photo);
        Button cameraButton = dialog.findViewById(R.id.dialog_btn_camera);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel);
        photoButton.setOnClickListener(v -> {
            // Each choice first checks permissions; if all are already granted it proceeds at
            // once, otherwise onRequestPermissionsResult resumes with code 2 or 3.
            checkStoragePermission();
            dialog.dismiss();
        });
        cameraButton.setOnClickListener(v -> {
            checkCameraPermission();
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // The width is applied after show(), through the window's attributes, from
        // Tools.stdPx2pxInWidth with 504.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Tools.stdPx2pxInWidth(this, 504);
        window.setAttributes(lp);
    }

    private void showImage() {
        // Only the first path is shown; disk caching is off so each call reads the file again.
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
                            // On a failed load the chosen path is dropped so the next image click
                            // goes back to add mode; returning true tells Glide the failure is
                            // handled, so the error drawable is not set on the view.
                            mImagePathList.clear();
                            mImageView.setImageResource(R.drawable.upload_drawable_addimage);
                            showToast(getString(R.string.add_image_invivdle));
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into the view.
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(mImageView);
            // Runs as soon as the load is started, before its result is known.
            mDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void showImageDetail() {
        Intent intent = new Intent(UploadProblemActivity.this, ImageActivity.class);
        intent.putExtra("data_type", 1); // picture type
        intent.putExtra("link", mImagePathList.get(0)); // picture link position
        // The result comes back to onActivityResult under RESULT_PHOTO_DETAIL.
        startActivityForResult(intent, RESULT_PHOTO_DETAIL);
    }

    private void deletePhoto() {
        // Resets the view to the add-image placeholder with CENTER scaling and hides the delete
        // button; compressed files are not touched here.
        mImagePathList.clear();
        mImageView.setImageResource(R.drawable.upload_drawable_addimage);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mDeleteButton.setVisibility(View.GONE);
    }

    private void getDate() {
        // The first call builds the picker opened on today; later calls reshow the same dialog
        // with the current time passed in.
        Calendar now = Calendar.getInstance();
        if (mDatePickerDialog == null) {
            mDatePickerDialog = DatePickerDialog.newInstance(
                    UploadProblemActivity.this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), // Initial month selection
                    now.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );
            mDatePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        } else {
            mDatePickerDialog.showWithTime(getFragmentManager(), "DatePickerDialog", now);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current time and overrides year, month and day; monthOfYear is
        // zero-based like Calendar.MONTH, matching the value the picker was opened with.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mCheckdateText.setText(DateTimeUtils.getYearMonthDayDate(calendar.getTime()));
        // Clears the empty-date error that checkProblemInput may have set.
        mCheckdateText.setError(null);
    }

    public void saveInput() {
        // Runs before each validation so the request reflects the screen at the moment OK is
        // pressed.
        mPostProblem.setDescript(mDesInput.getText().toString());
        mPostProblem.setCheckdept(mCheckdeptText.getText().toString());
        mPostProblem.setCheckuser(mCheckuserText.getText().toString());
        mPostProblem.setCheckdate(mCheckdateText.getText().toString());
        mPostProblem.setImgFiles(mImagePathList);
    }

    private void prepare() {
        saveInput();
        if (checkProblemInput()) {
            doUploadProblem();
        }
    }

    private void showUploadDialog(String message) {
        // Built once; later calls only change the message and show the dialog if it is hidden. The
        // maximum of 100 is what the progress handler in doUploadProblem scales fractions against.
        if (mUploadDialog == null) {
            mUploadDialog = new ProgressDialog(this, R.style.DialogTheme);
            mUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mUploadDialog.setIndeterminate(true);
            mUploadDialog.setProgressNumberFormat(null);
            mUploadDialog.setProgressPercentFormat(null);
            mUploadDialog.setCanceledOnTouchOutside(false);
            mUploadDialog.setCancelable(false);
            mUploadDialog.setMax(100);
            Window window = mUploadDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width=Tools.stdPx2pxInWidth(this,504);
            window.setAttributes(lp);
        }
        mUploadDialog.setMessage(message);
        if (!mUploadDialog.isShowing())
            mUploadDialog.show();
    }

    private boolean checkProblemInput() {
        // Checks run in order and stop at the first failure: description, type, check date, image;
        // department and checker are not checked.
        if (TextUtils.isEmpty(mPostProblem.getDescript())) {
            mDesInput.setError(String.format(getString(R.string.empty_input_hint), getString(R.string.pro_describe)));
            mDesInput.requestFocus();
            return false;
        } else if (mPostProblem.getType() <= 0) {
            showToast(String.format(getString(R.string.empty_input_hint), getString(R.string.pro_outscore_type)));
            return false;
        } else if (TextUtils.isEmpty(mPostProblem.getCheckdate())) {
            mCheckdateText.setError(
                    String.format(getString(R.string.empty_user_type_hint),
                            getString(R.string.pro_checkdate)));
            mCheckdateText.requestFocus();
            showToast(String.format(getString(R.string.empty_user_type_hint),
                    getString(R.string.pro_checkdate)));
            return false;
        } else if (!mPostProblem.hasImage()) {
            showToast(String.format(getString(R.string.empty_user_type_hint),
                    getString(R.string.pro_add_image)));
            return false;
        }
        return true;
    }

    private void compressImages() {
        // Removes compressed files from an earlier attempt so a retry does not send duplicates.
        // Each original is compressed in turn and null results are skipped, so fewer files than
        // originals may be sent.
        if (!mCompressImagePathList.isEmpty()) {
            ImageUtils.deleteFiles(mCompressImagePathList);
            mCompressImagePathList.clear();
        }

        if (mPostProblem.hasImage()) {
            for (String path : mPostProblem.getImgFiles()) {
                String compressedPath = ImageUtils.compressImage(this, path);
                if (compressedPath != null) {
                    mCompressImagePathList.add(compressedPath);
                }
            }
        }
    }


    private void doUploadProblem() {

        showUploadDialog(getString(R.string.uploading));

        // progressObservable emits upload fractions, each scaled by the dialog maximum, e.g. 0.42
        // gives 42; this subscription is disposed once the upload ends either way.
        RxProcessedRequest request = new RxProcessedRequest();
        request.progressObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(fraction -> {
                    mUploadDialog.setProgress((int)(fraction * mUploadDialog.getMax())); // update progress bar
                });

        // Starting from Observable.just(0) puts compression inside map, so it runs on the io
        // scheduler rather than the main thread. Parts are named by index in the compressed list:
        // img0, img1 and so on.
        RequestClient.getRequestObservable(Observable.just(0)
                .map(integer -> {
                    compressImages();

                    Map<String, File> fileParams = new HashMap<>();

                    // add images to fileParams
                    if (!mCompressImagePathList.isEmpty()) {
                        for (int i = 0; i < mCompressImagePathList.size(); i++) {
                            String imagePath = mCompressImagePathList.get(i);
                            File imageFile = new File(imagePath);
                            fileParams.put("img" + i, imageFile);
                        }
                    }

                    return fileParams;
                })
                .flatMap(files -> {
                    // The action is set right before the params are built; the multipart body is
                    // passed through the same request object whose progressObservable is
                    // subscribed above.
                    mPostProblem.setAction("AddRegulation");
                    return getRequestClient().getApi().normalPost(
                            mPostProblem.toParams(true),
                            request.processRequestBody(RequestClient.filesToMultipartBody(files)));
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(pack -> {
                    // The progress subscription is released once a response arrives, whatever the
                    // result code, or once its handling fails.
                    request.dispose();
                    if (pack.getCode() == ResultPack.CODE_SUCCESS) {

                        // On success the spinner is closed, the compressed copies are removed, the
                        // AddedProblem event reaches other EventBus subscribers, and the screen
                        // closes.
                        mUploadDialog.dismiss();

                        showToast(getString(R.string.upload_success));

                        // delete compressed images
                        ImageUtils.deleteFiles(mCompressImagePathList);
                        mCompressImagePathList.clear();

                        // notify that a problem was added
                        EventBus.getDefault().post(EventBusEnum.AddedProblem);

                        finish();
                    } else {
                        mUploadDialog.dismiss();
                        // For CODE_FAIL the server's result info is shown; for any other code the
                        // message is converted from the pack's throwable.
                        showErrorDialog(pack.getCode() == ResultPack.CODE_FAIL ?
                                pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable()));
                    }
                }, throwable -> {
                    // Stream errors, including exceptions thrown during compression in map, end
                    // here with the spinner closed and the error dialog shown.
                    request.dispose();
                    mUploadDialog.dismiss();
                    showErrorDialog(RequestClient.convertErrorMessage(throwable));
                });
    }

    private void showErrorDialog(String errorMsg) {
        // Error dialog whose retry button reruns the whole doUploadProblem, which compresses again
        // and reshows the spinner; cancel leaves the form as it is.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_button);
        dialog.setCanceledOnTouchOutside(true);
        //为按钮绑定点击事件监听器
        Button button_ok = dialog.findViewById(R.id.dialog_ok_button);
        Button button_cancel = dialog.findViewById(R.id.dialog_cancel_button);
        TextView text = dialog.findViewById(R.id.dialog_text);
        button_ok.setText(R.string.retry);
        button_cancel.setText(R.string.cancel);
        text.setText(String.format(getString(R.string.upload_error_hint), errorMsg));
        button_ok.setOnClickListener((View v) -> {
            doUploadProblem();
            dialog.dismiss();

        });
        button_cancel.setOnClickListener((View v) -> dialog.dismiss());
        // Outside-touch cancelling was enabled above and is turned off here; this later call is
        // the one that takes effect.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //使用android获取焦点的方式来隐藏虚拟键盘
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Tools.stdPx2pxInWidth(this, 504);
        window.setAttributes(lp);
    }

    private void checkStoragePermission() {
        // Collects only the storage permissions still missing; with none missing the gallery opens
        // at once, otherwise they are requested with code 2.
        List<String> permissions = new ArrayList<>();
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
        } else {
            selectPhoto();
        }
    }

    private void checkCameraPermission() {
        // The camera path asks for storage as well as camera access, with code 3, and starts the
        // camera only when nothing is missing.
        List<String> permissions = new ArrayList<>();
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 3);
        } else {
            startCamera();
        }
    }

    private void selectPhoto() {
        // Opens the system picker over external images; the chosen item returns as a content URI
        // under RESULT_LOAD_IMAGE.
        Intent intentPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentPhoto, RESULT_LOAD_IMAGE);
    }

    private void startCamera() {
        // Inserts a MediaStore row first to obtain a URI, then hands it to the camera through
        // EXTRA_OUTPUT so the photo is written there and later resolved from mImageUri.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Peldevio Image Upload");
        mImageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intentCamera, RESULT_CAMERA_IMAGE);
    }
}
