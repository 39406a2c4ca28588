/*
 * Hosts one web page in a WebView, given a title and URL through the launching Intent that
 * showLink builds. When the views are looked up, the back and close buttons are wired, the URL is
 * checked, and the WebView is configured and told to load the URL. Links stay inside the same
 * WebView, so its history grows and the back button walks that history before leaving the
 * activity. onDestroy clears and destroys the WebView.
 */
package com.peldevio.safetymanagement.view.weblink;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * Activity of loading web links.
 */
public class WebLinkActivity extends BaseActivity implements View.OnClickListener {
    //webview
    private WebView mWebView;
    private String mTitle, mUrl;

    /**
     * get view by id
     */
    @Override
    public void findViewById() {
        // throttleFirst passes the first click and drops any further clicks for 800 ms. The back
        // button calls this class's onBackPressed, so it steps back through web history first.
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(a -> onBackPressed());
        // Calling super.onBackPressed skips the WebView history check, so the close button leaves
        // the activity at once.
        RxView.clicks(findViewById(R.id.ly_close_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(a -> super.onBackPressed());
        mWebView = findViewById(R.id.web_view);
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        // An empty or null URL finishes the activity before any settings are applied or any page
        // is loaded.
        if (TextUtils.isEmpty(mUrl)) {
            showToast("网址为空");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.main_title)).setText(mTitle);
        initWebViewSettings();
    }

    @Override
    protected int initView() {
        return R.layout.activity_web_link;
    }

    /**
     * initialize the property value of webView
     */
    private void initWebViewSettings() {
        // Returning true after loading the URL in the same view keeps navigation in this WebView
        // and adds each page to the history that onBackPressed relies on.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//webView里跳转页面
                return true;
            }
        });
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);// 设置可以访问文件
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        // Web databases are stored under the app's cache directory.
        settings.setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setMixedContentMode exists only from API 21. NEVER_ALLOW blocks insecure HTTP resources
        // on an HTTPS page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Fixes the text zoom at 100 percent.
        settings.setTextZoom(100);
        // Loading comes after every setting so that the first page already uses them.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        //能否返回上一页面
        if (mWebView != null && mWebView.canGoBack()) {
            // Back steps one page back in the WebView while it has history. Otherwise the normal
            // back handling closes the activity.
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        // The WebView is cleared of child views, cache and history before destroy(), because it
        // cannot be used after that call.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.clearHistory(); // 退出时清掉所有历史
            mWebView.destroy();
        }
        super.onDestroy();
    }

    // 外界调用 加载网页
    public static void showLink(Activity activity, String title, String url) {
        // The extra keys "url" and "title" must match the keys read when the views are looked up.
        Intent intent = new Intent(activity, WebLinkActivity.class);
        intent.putExtra("url", url);//url路径
        intent.putExtra("title", title);//标题
        activity.startActivity(intent);
    }
}
