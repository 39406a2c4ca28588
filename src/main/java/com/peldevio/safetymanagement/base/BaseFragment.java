/*
 * Fragment counterpart of BaseActivity. onCreateView asks the subclass for its root via
 * setContentView and passes that root to findViewById before returning it. Resume and pause report
 * page start and end to the analytics agent under the concrete class's simple name. It owns a
 * lazily built progress dialog and shows toasts only through isActivityAvailable. It also exposes
 * an ON_DESTROY auto-dispose converter and the application's RequestClient.
 */
package com.peldevio.safetymanagement.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.utils.RxLifecycleUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.uber.autodispose.AutoDisposeConverter;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Built against getActivity() on first use, so showProgressDialog must be called while the
     * fragment is attached.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater, container, savedInstanceState);
        findViewById(view);
        return view;
    }

    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findViewById(View rootView);

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is the page label, so two fragment classes with the same simple
        // name are reported as one page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity(),R.style.DialogTheme);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressNumberFormat(null);
            mProgressDialog.setProgressPercentFormat(null);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }
        // A call made while the dialog is showing is ignored, so its message is not updated.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
            Window dialogWindow = mProgressDialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = Tools.stdPx2pxInWidth(getActivity(), 504);
            dialogWindow.setAttributes(layoutParams);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        // Skips the toast when the fragment is detached or its activity is gone, rather than using
        // a missing context.
        if (isActivityAvailable()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断当前所属的activity是否可用
     *
     * @return true 可用 false 不可用
     */
    public boolean isActivityAvailable() {
        Activity activity = getActivity();
        // A detached fragment has no activity and counts as unavailable.
        if (activity == null) {
            return false;
        }
        boolean available = true;
        // Same API split as BaseActivity: isDestroyed() needs API 17, so version 16 and below use
        // isFinishing().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            available = !activity.isDestroyed();
        } else {
            available = !activity.isFinishing();
        }
        return available;
    }

    // 注册RxLifecycleUtils
    public <T> AutoDisposeConverter<T> bindLifecycle() {
        // Bound to the fragment's own lifecycle, not its view's, so subscriptions outlive
        // onDestroyView and end at ON_DESTROY.
        return RxLifecycleUtils.bindLifecycle(this, Lifecycle.Event.ON_DESTROY);
    }

    protected RequestClient getRequestClient() {
        // getContext() is null when detached, so call this only while attached; the cast needs
        // BaseApplication as the app class.
        return ((BaseApplication) getContext().getApplicationContext()).getRequestClient();
    }
}
