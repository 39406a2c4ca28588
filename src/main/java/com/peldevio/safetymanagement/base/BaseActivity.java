/*
 * Base for the app's screens. onCreate registers the activity with AppManager and inflates the
 * layout id returned by initView. It then calls findViewById and onViewSetFinished in that order,
 * so subclasses bind their views before the post-setup hook runs. Resume and pause are reported to
 * the analytics agent. A single non-cancelable progress dialog is built lazily and reused.
 */
package com.peldevio.safetymanagement.base;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.utils.RxLifecycleUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.uber.autodispose.AutoDisposeConverter;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays null until the first showProgressDialog call, which dismissProgressDialog tolerates;
     * once built it is kept for the activity's lifetime.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        int layout = initView();
        // Inflated without a parent so that the same root view can be passed on to
        // onViewSetFinished.
        View view = View.inflate(this, layout, null);
        setContentView(view);
        findViewById();
        // Empty by default; BasePullActivity overrides it to attach pull-to-refresh once views are
        // found.
        onViewSetFinished(view);
    }

    protected void onViewSetFinished(View view) {
    }

    /**
     * 传入空的Bundle，不保存界面状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(new Bundle());
    }

    protected abstract int initView();

    protected abstract void findViewById();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this,R.style.DialogTheme);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressNumberFormat(null);
            mProgressDialog.setProgressPercentFormat(null);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }
        // A call made while the dialog is already showing is ignored, so its message is not
        // replaced.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
            Window dialogWindow = mProgressDialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // The width is set after each show(); 504 is converted by Tools.stdPx2pxInWidth to fit
            // this screen.
            layoutParams.width = Tools.stdPx2pxInWidth(this, 504);
            dialogWindow.setAttributes(layoutParams);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 判断当前activity是否可用
     *
     * @return true 可用 false 不可用
     */
    public boolean isActivityAvailable() {
        boolean available = true;
        // isDestroyed() exists only from API 17, which is what SDK_INT > JELLY_BEAN (16) selects;
        // older versions fall back to isFinishing().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            available = !isDestroyed();
        } else {
            available = !isFinishing();
        }
        return available;
    }

    // 注册RxLifecycleUtils
    public <T> AutoDisposeConverter<T> bindLifecycle() {
        // Streams converted with this are disposed when the activity reaches ON_DESTROY.
        return RxLifecycleUtils.bindLifecycle(this, Lifecycle.Event.ON_DESTROY);
    }

    protected RequestClient getRequestClient() {
        // Casts the application, so the manifest must declare BaseApplication or a subclass as the
        // app class.
        return ((BaseApplication) getApplication()).getRequestClient();
    }
}
