/*
 * Shows the certificate areas under the department passed in the "data" intent extra. initView
 * creates the shared area list and the presenter. findViewById validates the extra, wires the back
 * and retry buttons, and starts the first fetch. The presenter fills the shared list and calls
 * fillView. fillView then rebuilds one CertAreaView per area, and a province click opens its URL
 * in WebLinkActivity.
 */
package com.peldevio.safetymanagement.view.certificatelist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.model.CertArea;
import com.peldevio.safetymanagement.model.CertDept;
import com.peldevio.safetymanagement.model.CertProvince;
import com.peldevio.safetymanagement.view.weblink.WebLinkActivity;
import com.jakewharton.rxbinding2.view.RxView;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CertificateListActivity extends BaseActivity
        implements View.OnClickListener, CertAreaView.OnProvinceClickListener {

    private View mViNoData;
    private View mViContent;
    private LinearLayout mViewList;
    private CertificateListPresenter mPresenter;

    /**
     * The same list instance the presenter fills, so addViews reads the latest fetched data
     * without any copy.
     */
    private List<CertArea> mList;

    @Override
    protected int initView() {
        // The list must exist before the presenter is built, because the presenter keeps this
        // reference.
        mList = CertificateListModule.provideList();
        mPresenter = new CertificateListPresenter(this, getRequestClient(), mList);
        return R.layout.activity_certificate_list;
    }

    @Override
    public void findViewById() {
        // Depends on initView having run first, since it uses mPresenter. A missing or
        // non-CertDept extra closes the screen before any request is made.
        CertDept dept = null;
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("data");
            if (serializable instanceof CertDept)
                dept = (CertDept) serializable;
        }
        if (dept == null) {
            showToast("数据错误");
            finish();
            return;
        }
        mPresenter.initData(dept);
        //返回
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(this.bindLifecycle())
                .subscribe(v -> CertificateListActivity.this.onBackPressed());
        TextView title = findViewById(R.id.main_title);
        title.setText(dept.getName());

        // The no-data view doubles as a retry button that re-runs the fetch, throttled to one
        // click per 800 ms like the back button.
        mViNoData = findViewById(R.id.no_data);
        RxView.clicks(mViNoData)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(this.bindLifecycle())
                .subscribe(v -> mPresenter.getData());
        mViContent = findViewById(R.id.sl_content);
        mViewList = findViewById(R.id.ll_list);
        mPresenter.getData();
    }

    /**
     * Shows exactly one of the no-data view and the content view, and rebuilds the list only when
     * there is data.
     */
    protected void fillView(boolean hasData) {
        mViNoData.setVisibility(hasData ? View.GONE : View.VISIBLE);
        mViContent.setVisibility(hasData ? View.VISIBLE : View.GONE);
        if (hasData) {
            addViews();
        }
    }

    /**
     * Clears old area views first, so repeated fetches don't stack cards. Every card except the
     * first gets a 10-pixel top gap.
     */
    private void addViews() {
        mViewList.removeAllViews();
        if (mList.isEmpty()) return;
        for (int i = 0; i < mList.size(); i++) {
            CertArea area = mList.get(i);
            CertAreaView areaView = new CertAreaView(CertificateListActivity.this);
            areaView.setData(area);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) params.setMargins(0, 10, 0, 0);
            areaView.setOnProvinceClickListener(CertificateListActivity.this);
            mViewList.addView(areaView, params);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onProvinceClick(CertProvince province) {
        if (province != null)
            showItemDetail(province);
    }

    /**
     * Provinces with a null or empty URL are ignored, matching the gray blocked style of their
     * tiles.
     */
    public void showItemDetail(CertProvince province) {
        if (!TextUtils.isEmpty(province.getUrl())) {
            WebLinkActivity.showLink(this, province.getName(), province.getUrl());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter's references before the base teardown runs.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
