/*
 * Hosts the main screen: a four-page ViewPager of fragments kept in step with a four-button bottom
 * RadioGroup and a title bar, where the third page is score management or statistics depending on
 * BaseInfo.showScore. It also runs the self-update flow. checkUpdate asks the server for release
 * info, and compareUpdate stores a newer version's details in fields. showUpdateDialog and
 * checkStoragePermission then lead to downloadUpdate, and installUpdate hands the downloaded APK
 * to the system installer. Back and logout both go through a confirm dialog that clears stored
 * login info.
 */
package com.peldevio.safetymanagement.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldevio.safetymanagement.BuildConfig;
import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.SelfFragmentPagerAdapter;
import com.peldevio.safetymanagement.base.AppManager;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.fragments.SafetyLogFra;
import com.peldevio.safetymanagement.fragments.SearchFragment;
import com.peldevio.safetymanagement.fragments.SelfinfoNewFragment;
import com.peldevio.safetymanagement.http.CommonFileDownloader;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.BaseRequest;
import com.peldevio.safetymanagement.model.UpdateInfo;
import com.peldevio.safetymanagement.utils.DBUtils;
import com.peldevio.safetymanagement.utils.ImageUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.view.scoremanager.ScoreManagerFragment;
import com.peldevio.safetymanagement.view.statistics.StatisticsFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    private TextView mTitleText;
    private ImageView ivTitleRight;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * mTitleList, mTitleIdList and mFragmentList are parallel: index i holds the title, bottom
     * button id and fragment of page i, so all three must be built in the same order and length.
     */
    private List<String> mTitleList;
    private List<Integer> mTitleIdList;
    private List<Fragment> mFragmentList;
    private SelfFragmentPagerAdapter mFragmentPagerAdapter;

    //检测更新所用
    private ProgressDialog mDownloadDialog;
    /**
     * showDialog switches on the last three of these kinds.
     */
    private final int INFO_CAN_UPDATE = 7;
    private final int INFO_NO_UPDATE = 8;
    private final int INFO_DOWNLOAD_FAIL = 9;
    private final int INFO_CHECK_UPDATE_ERROR = 10;
    /**
     * Filled by compareUpdate and read later by downloadUpdate, which downloads from mUpdateUrl
     * and builds the file name from mAppName and mVersionName.
     */
    private String mUpdateUrl;
    private String mAppName;
    private String mVersionName;
    /**
     * Set by compareUpdate from the pending update; installUpdate uses it to choose between
     * exiting the whole app and finishing only this activity.
     */
    private boolean mForceUpdate = false;
    private String mId;

    public MainActivity() {
    }

    @Override
    protected int initView() {
        return R.layout.activity_selfinfo;
    }

    @Override
    protected void findViewById() {
        mId = getIntent().getStringExtra("id");
        // Read once here; it picks the third title, the third fragment and the third button's text
        // and icon, so those three places must agree.
        boolean isShowScoreManager = BaseInfo.showScore(this);
        ivTitleRight = findViewById(R.id.iv_title_right);
        ivTitleRight.setOnClickListener(view -> startActivity(new Intent(this, NotifyListAct.class)));
        mTitleList = new ArrayList<>();
        mTitleList.add("安全日志");
        mTitleList.add(getString(R.string.person_management));
        if (isShowScoreManager) {
            mTitleList.add(getString(R.string.score_management));
        } else {
            mTitleList.add(getString(R.string.statistics));
        }
        mTitleList.add("个人中心");
        mTitleIdList = new ArrayList<>();
        mTitleIdList.add(R.id.bottom_button_0);
        mTitleIdList.add(R.id.bottom_button_1);
        mTitleIdList.add(R.id.bottom_button_2);
        mTitleIdList.add(R.id.bottom_button_3);
        mFragmentList = new ArrayList<>();
        mFragmentList.add(SafetyLogFra.newInstance());
        mFragmentList.add(SearchFragment.newInstance());
        if (isShowScoreManager) {
            mFragmentList.add(ScoreManagerFragment.newInstance());
        } else {
            mFragmentList.add(StatisticsFragment.newInstance());
        }
        mFragmentList.add(SelfinfoNewFragment.newInstance());
        mRadioGroup = findViewById(R.id.radio_group);
        mTitleText = findViewById(R.id.main_title);
        mViewPager = findViewById(R.id.viewpager);
        mFragmentPagerAdapter = new SelfFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 3 is the personal center, the only page that shows the right title icon,
                // which opens NotifyListAct.
                if (position == 3) {
                    ivTitleRight.setVisibility(View.VISIBLE);
                } else {
                    ivTitleRight.setVisibility(View.GONE);
                }
                mTitleText.setText(mTitleList.get(position));
                // A swipe checks the matching button, which fires the RadioGroup listener below;
                // that listener asks for the page already shown, so the two listeners agree rather
                // than fight.
                mRadioGroup.check(mTitleIdList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        RadioButton logButton = mRadioGroup.findViewById(R.id.bottom_button_0);
        Drawable logDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.self_drawable_safety_log, null);
        // Each icon gets a box 40 wide and 40 tall, shifted 10 down (top 10, bottom 50), in the
        // width-scaled units of Tools.stdPx2pxInWidth; setCompoundDrawables uses these bounds as
        // given, so they must be set first.
        logDrawable.setBounds(0, Tools.stdPx2pxInWidth(this, 10), Tools.stdPx2pxInWidth(this, 40), Tools.stdPx2pxInWidth(this, 50));
        logButton.setCompoundDrawables(null, logDrawable, null, null);
        RadioButton personButton = mRadioGroup.findViewById(R.id.bottom_button_1);
        Drawable personDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.self_drawable_person, null);
        personDrawable.setBounds(0, Tools.stdPx2pxInWidth(this, 10), Tools.stdPx2pxInWidth(this, 40), Tools.stdPx2pxInWidth(this, 50));
        personButton.setCompoundDrawables(null, personDrawable, null, null);
        RadioButton scoreButton = mRadioGroup.findViewById(R.id.bottom_button_2);
        if (isShowScoreManager) {
            scoreButton.setText(R.string.score_management);
            Drawable scoreDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.self_drawable_score, null);
            scoreDrawable.setBounds(0, Tools.stdPx2pxInWidth(this, 10), Tools.stdPx2pxInWidth(this, 40), Tools.stdPx2pxInWidth(this, 50));
            scoreButton.setCompoundDrawables(null, scoreDrawable, null, null);
        } else {
            scoreButton.setText(R.string.statistics);
            Drawable statisticsDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.self_drawable_statistics, null);
            statisticsDrawable.setBounds(0, Tools.stdPx2pxInWidth(this, 10), Tools.stdPx2pxInWidth(this, 40), Tools.stdPx2pxInWidth(this, 50));
            scoreButton.setCompoundDrawables(null, statisticsDrawable, null, null);
        }
        RadioButton selfButton = mRadioGroup.findViewById(R.id.bottom_button_3);
        Drawable selfDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.self_drawable_me, null);
        selfDrawable.setBounds(0, Tools.stdPx2pxInWidth(this, 10), Tools.stdPx2pxInWidth(this, 40), Tools.stdPx2pxInWidth(this, 50));
        selfButton.setCompoundDrawables(null, selfDrawable, null, null);
        // The first button is checked before the listener is attached, so this initial selection
        // doesn't call setCurrentItem.
        mRadioGroup.check(R.id.bottom_button_0);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // indexOf maps the checked button id back to its page index through the parallel id
            // list.
            mViewPager.setCurrentItem(mTitleIdList.indexOf(checkedId));
        });
        // Type 1 is the quiet startup check: only a newer version produces any UI (see
        // checkUpdate).
        if (!BaseApplication.hasCheckedUpdate) {
            checkUpdate(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Theme_Dialog with no title and a transparent window background lets the custom layout
        // draw the whole dialog, and touches outside don't close it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogText = dialog.findViewById(R.id.dialog_text);
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
        dialogText.setText(getString(R.string.quit_confirm));
        okButton.setText(R.string.message_yes);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DBUtils.clearLoginInfo(false);
                // The qualified super reaches the activity's own default back handling from inside
                // the anonymous listener.
                MainActivity.super.onBackPressed();
            }
        });
        cancelButton.setText(R.string.message_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The width is set after show() and overrides the theme's width; 504 is in the same scaled
        // units as the icon bounds.
        layoutParams.width = Tools.stdPx2pxInWidth(this, 504);
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one checkStoragePermission uses. The download starts only if every
        // requested permission was granted; otherwise a hint toast is shown and nothing is
        // downloaded.
        if (requestCode == 2) {
            boolean success = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    break;
                }
            }
            if (success) {
                downloadUpdate(mForceUpdate);
            } else {
                showToast(getString(R.string.per_storage_denied_hint));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On yes, it clears login info (passing true) and all cached images, opens LoginActivity and
     * finishes this screen so back can't return to it.
     */
    public void logout() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogText = dialog.findViewById(R.id.dialog_text);
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
        dialogText.setText(getString(R.string.logout_hint));
        okButton.setText(R.string.message_yes);
        okButton.setOnClickListener(view -> {
            dialog.dismiss();
            DBUtils.clearLoginInfo(true);
            ImageUtils.clearImageALLCache(getApplicationContext());
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
        cancelButton.setText(R.string.message_no);
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = Tools.stdPx2pxInWidth(this, 504);
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Shown by compareUpdate after it has stored the update's url, name, version and force flag,
     * which the later download reads from fields.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_hint);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogText = dialog.findViewById(R.id.dialog_text);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
        dialogText.setText(getString(R.string.can_update));
        //当前版本名称
        tvContent.setText(String.format(getString(R.string.can_update_content), updateInfo.getAppName(), BuildConfig.VERSION_NAME,
                updateInfo.getPublishVersion()));
        okButton.setText(R.string.message_update);
        cancelButton.setText(R.string.message_no);
        // Yes leads into checkStoragePermission, which either asks for storage access or starts
        // the download at once.
        okButton.setOnClickListener(view -> {
            dialog.dismiss();
            checkStoragePermission();
        });
        // A forced update can't be put off: refusing it quits the app, as installing it does.
        dialog.setCancelable(!updateInfo.isForceUpdate());
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (updateInfo.isForceUpdate()) {
                AppManager.getInstance().AppExit();
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = Tools.stdPx2pxInWidth(this, 504);
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * One-button notice for the no-update, download-failed and check-error cases. appName is used
     * only by the no-update text, and any other type leaves the layout's default text.
     */
    private void showDialog(int type, String appName) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_one_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogText = dialog.findViewById(R.id.dialog_text);
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        switch (type) {
            case INFO_NO_UPDATE:
                dialogText.setText(String.format(getString(R.string.updated), appName));
                break;
            case INFO_DOWNLOAD_FAIL:
                dialogText.setText(R.string.download_update_fail);
                break;
            case INFO_CHECK_UPDATE_ERROR:
                dialogText.setText(R.string.check_update_error);
                break;
        }
        okButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = Tools.stdPx2pxInWidth(this, 504);
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Kept in mDownloadDialog so the download callbacks can update and dismiss it. It can't be
     * cancelled, so it stays until the download succeeds or fails.
     */
    private void showDownloadDialog() {
        mDownloadDialog = new ProgressDialog(this, R.style.DialogTheme);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the percentage text, leaving only the bar.
        mDownloadDialog.setProgressPercentFormat(null);
        mDownloadDialog.setMessage(getString(R.string.downloading_update));
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        Window dialogWindow = mDownloadDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = Tools.stdPx2pxInWidth(this, 504);
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Below Android M, storage permissions are granted at install, so the download starts at once.
     * From M on, only the permissions still missing are requested, and the answer comes back in
     * onRequestPermissionsResult with code 2.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, permissions
                        .toArray(new String[permissions.size()]), 2);
            } else {
                downloadUpdate(mForceUpdate);
            }
        } else {
            downloadUpdate(mForceUpdate);
        }
    }

    /**
     * type 1 is the quiet startup check and type 2 the user-started one. Only type 2 shows the
     * searching spinner and the no-update or error dialogs, while both types show the update
     * dialog when a newer build exists. A network error dismisses the spinner and shows a toast
     * for either type.
     */
    public void checkUpdate(int type) {
        if (type == 2) {
            showProgressDialog(getString(R.string.searching));
        }
        BaseRequest request = new BaseRequest();
        request.setAction("GetUpdate");
        RequestClient.getRequestObservable(getRequestClient().getApi().getUpdateInfo(request.getParams(false, false)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack -> {
                    // For type 2, the spinner is dismissed before any dialog or update prompt
                    // appears.
                    if (resultPack.getCode() == ResultPack.CODE_SUCCESS) {
                        if (type == 2) {
                            dismissProgressDialog();
                        }
                        UpdateInfo updateInfo = resultPack.getData();
                        if (updateInfo != null) {
                            // The release version must parse as a positive integer. For example,
                            // "21" goes on to compareUpdate, while "abc" stays at -1 and "0" stays
                            // at 0, so both count as a check error, reported only for type 2.
                            int newestVersion = -1;
                            try {
                                newestVersion = Integer.parseInt(updateInfo.getReleaseVersion());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (newestVersion > 0) {
                                compareUpdate(updateInfo, type);
                            } else if (type == 2) {
                                showDialog(INFO_CHECK_UPDATE_ERROR, "");
                            }
                        } else if (type == 2) {
                            showDialog(INFO_CHECK_UPDATE_ERROR, "");
                        }
                    } else if (type == 2) {
                        dismissProgressDialog();
                        showDialog(INFO_CHECK_UPDATE_ERROR, "");
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                });
    }

    /**
     * Compares the server's release number with this build's version code. For example, build code
     * 20 and release "21" mean an update, so its details are saved for the download. An equal or
     * lower release shows the up-to-date notice, for type 2 only.
     */
    private void compareUpdate(UpdateInfo updateInfo, int type) {
        // Parsing again can't fail here, because checkUpdate calls this only after the same string
        // parsed to a positive number.
        int newestVersion = Integer.parseInt(updateInfo.getReleaseVersion());
        //当前版本号为18
        if (BuildConfig.VERSION_CODE < newestVersion) {
            mUpdateUrl = updateInfo.getUrl();
            mAppName = updateInfo.getAppName();
            mVersionName = updateInfo.getPublishVersion();
            mForceUpdate = updateInfo.isForceUpdate();
            showUpdateDialog(updateInfo);
        } else if (type == 2) {
            showDialog(INFO_NO_UPDATE, updateInfo.getAppName());
        }
    }

    /**
     * Saves to the external storage root as <appName>-<versionName>.apk; for example, "App" and
     * "2.1" give "App-2.1.apk". forceUpdate passes through to installUpdate. The callbacks use
     * mDownloadDialog, so showDownloadDialog runs before the download starts.
     */
    private void downloadUpdate(boolean forceUpdate) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = mAppName + "-" + mVersionName + ".apk";
        showDownloadDialog();
        new CommonFileDownloader(this, new CommonFileDownloader.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                mDownloadDialog.dismiss();
                installUpdate(forceUpdate, file);
            }

            @Override
            public void loading(long total, long current) {
                int max = mDownloadDialog.getMax();
                // Scales bytes to the bar's max (100 by default for ProgressDialog) with rounding.
                // For example, 512 of 2048 bytes gives 0.25 × 100 + 0.5 = 25.5, which is cast to
                // 25; a negative result is clamped to 0.
                int progress = (int) ((double) current / total * max + 0.5);
                if (progress < 0) {
                    progress = 0;
                }
                mDownloadDialog.setProgress(progress);
            }

            @Override
            public void failed(String result) {
                mDownloadDialog.dismiss();
                showDialog(INFO_DOWNLOAD_FAIL, "");
            }

            @Override
            public void onStart(String fileName, String fileType) {

            }
        }).download(filePath, fileName, mUpdateUrl);
    }

    private void installUpdate(boolean forceUpdate, File file) {
        // If the file is missing, it shows an error toast and finishes the screen without
        // installing.
        if (!file.exists()) {
            showToast("更新包下载错误，请重试");
            this.finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.peldevio.safetymanagement.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // A forced update closes the whole app through AppManager; otherwise only this activity
        // finishes while the installer runs.
        if (forceUpdate) {
            AppManager.getInstance().AppExit();
        } else {
            finish();
        }
    }
}
