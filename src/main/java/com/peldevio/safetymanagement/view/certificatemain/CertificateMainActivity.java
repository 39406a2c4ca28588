/*
 * Screen that lists certificate departments and sends a tapped entry either to a child list or to
 * a web page. initView builds the list, adapter and presenter, which all share one list instance,
 * and returns the layout. findViewById then relies on mAdapter and mPresenter already existing to
 * wire clicks and start the first load. The presenter reports back through fillView,
 * showItemDetail and the progress dialog and toast helpers. The no-data placeholder also acts as a
 * retry button.
 */
package com.peldevio.safetymanagement.view.certificatemain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.model.CertDept;
import com.peldevio.safetymanagement.view.certificatelist.CertificateListActivity;
import com.peldevio.safetymanagement.view.weblink.WebLinkActivity;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CertificateMainActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRvList;
    private View mViNoData;
    private View mViContent;

    private CertificateMainPresenter mPresenter;
    private CertDeptAdapter mAdapter;

    @Override
    protected int initView() {
        List<CertDept> list = CertificateMainModule.provideList();
        mAdapter = CertificateMainModule.provideAdapter(getApplicationContext(), list);
        mPresenter = new CertificateMainPresenter(this, getRequestClient(), list, mAdapter);

        return R.layout.activity_certificate_main;
    }

    @Override
    public void findViewById() {
        // Each click stream keeps only the first click in any 800 ms window, so a double tap acts
        // once; the stream is scoped through bindLifecycle.
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> onBackPressed());

        mViNoData = findViewById(R.id.no_data);
        // Tapping the empty placeholder runs the same load again.
        RxView.clicks(mViNoData)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> mPresenter.getData());

        mViContent = findViewById(R.id.ll_content);

        mRvList = findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        mRvList.setNestedScrollingEnabled(false);
        // The raw adapter position goes to the presenter, which bounds-checks it against the list.
        mAdapter.setOnItemClickListener((holder, position, id) -> mPresenter.onItemClick(position));
        mRvList.setAdapter(mAdapter);

        mPresenter.getData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Exactly one of the placeholder and the content is visible: true shows the content, false
     * shows the placeholder.
     */
    protected void fillView(boolean isExist) {
        mViNoData.setVisibility(isExist ? View.GONE : View.VISIBLE);
        mViContent.setVisibility(isExist ? View.VISIBLE : View.GONE);
    }

    /**
     * Items with children open CertificateListActivity with the item under the "data" extra. Leaf
     * items open their URL in WebLinkActivity, titled with the item name. A null or empty URL
     * shows a toast instead.
     */
    public void showItemDetail(CertDept item) {
        if (item.isHasChild()) {
            Intent it = new Intent(this, CertificateListActivity.class);
            it.putExtra("data", item);
            startActivity(it);
        } else {
            if(TextUtils.isEmpty(item.getUrl())) {
                showToast("网址为空");
            } else {
                WebLinkActivity.showLink(this, item.getName(), item.getUrl());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before super so that it drops its references to the activity
        // and the model.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
