/*
 * Shows a pull-to-refresh list of classification heads that expand into sub rows, and returns the
 * tapped sub row's raw SubItem to the caller. initView builds one list that the adapter, presenter
 * and model all share, plus the presenter, before the layout id is returned. findViewById then
 * reads the person and department ids from the intent, closing the screen if either is missing,
 * and wires the RecyclerView. A pull from the start asks the presenter to reload, and the
 * presenter reports back through pullComplete and onItemSelect.
 */
package com.peldevio.safetymanagement.view.listselect;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerMultipleAdapter;
import com.peldevio.safetymanagement.base.BasePullActivity;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListSelectActivity extends BasePullActivity implements CommonRecyclerMultipleAdapter.OnItemClickListener, View.OnClickListener {

    public static final String ARG_TITLE = "title";
    public static final String ARG_PERSON_ID = "person_id";
    public static final String ARG_DEPT_ID = "dept_id";

    private PullToRefreshRecyclerView mPrvList;
    private ListSelectAdapter mAdapter;
    private ListSelectPresenter mPresenter;

    @Override
    protected int initView() {
        // This one list instance is given to both the adapter and the presenter; the presenter
        // edits it in place, so it must never be swapped for a new list.
        List<SelectItem> dataList = ListSelectModule.provideDataList();
        mAdapter = ListSelectModule.provideAdapter(this, dataList);
        mPresenter = new ListSelectPresenter(this, getRequestClient(), dataList, mAdapter);
        return R.layout.activity_list_select;
    }

    @Override
    public void findViewById() {
        // throttleFirst keeps the first tap and drops further taps for 800 ms, so a quick double
        // tap only calls onBackPressed once.
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(aVoid -> onBackPressed());

        mPrvList = findViewById(R.id.prv_list);

        TextView mainTitle = findViewById(R.id.main_title);
        String title = getIntent().getStringExtra(ARG_TITLE);
        // When the extra is absent, the title already set in the layout is kept.
        if (title != null) {
            mainTitle.setText(title);
        }

        String personId = getIntent().getStringExtra(ARG_PERSON_ID);
        String deptId = getIntent().getStringExtra(ARG_DEPT_ID);

        // Both ids are sent with every request; TextUtils.isEmpty treats null and "" alike, and on
        // either the screen shows a toast and closes before the list is set up.
        if (TextUtils.isEmpty(personId) || TextUtils.isEmpty(deptId)) {
            showToast("该人员暂无所属单位");
            finish();
            return;
        }
        // The ids must be stored before any pull, since the presenter's getDataList reads them.
        mPresenter.initData(personId, deptId);

        //设置RecyclerView样式
        mPrvList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        mPrvList.getRefreshableView().setNestedScrollingEnabled(false);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_item_decoration_line));
        mPrvList.getRefreshableView().addItemDecoration(divider);

        //设置适配器
        mAdapter.setOnItemClickListener(this);
        mPrvList.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public PullEntity initPullToRefresh(View contentView) {
        return new PullEntity(mPrvList, true);
    }

    @Override
    public void pullFromStart() {
        // Reloads using the person and department ids stored by initData.
        mPresenter.getDataList();
    }

    @Override
    public void pullFromBottom() {

    }

    /**
     * A null mode keeps the current pull mode; the presenter passes PULL_FROM_START only after a
     * successful load.
     */
    public void pullComplete(PullToRefreshBase.Mode mode) {
        mPrvList.onRefreshComplete();
        if (mode != null) {
            mPrvList.setMode(mode);
        }
    }

    @Override
    public void onItemClick(View view, int position, int viewType) {
        // The view type is ignored here; the presenter decides between head and sub from the item
        // at that position.
        mPresenter.onItemClick(position);

    }

    /**
     * On null the screen stays open so the user can pick again; otherwise the Serializable SubItem
     * goes back under the "data" key with RESULT_OK.
     */
    protected void onItemSelect(SubItem rawSubItem) {
        if (rawSubItem == null) {
            showToast("错误，请重新选择");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", rawSubItem);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    protected void exitView() {
        finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before super so it drops its references to this activity.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
