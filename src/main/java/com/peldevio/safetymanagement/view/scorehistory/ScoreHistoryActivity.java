/*
 * Shows one person's score history as a pull-to-refresh list whose first row is a header with
 * start and end date pickers. initView builds the header data, the detail list and the adapter,
 * and hands those same objects to the presenter, so date changes and loaded pages reach every part
 * without passing them again. findViewById reads the person id and wires the back button and the
 * list. Pulls from the top ask the presenter for page one, and pulls from the bottom ask for the
 * next page. Picking a date writes into the header's Calendar, and then doSearch clears the list
 * and starts a fresh refresh.
 */
package com.peldevio.safetymanagement.view.scorehistory;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BasePullActivity;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jakewharton.rxbinding2.view.RxView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScoreHistoryActivity extends BasePullActivity implements ScoreHistoryAdapter.OnHeadViewClickListener, DatePickerDialog.OnDateSetListener {

    public static final String ARG_PERSON_ID = "person_id";

    private PullToRefreshRecyclerView mPrvList;
    private ScoreHistoryAdapter mAdapter;

    private ScoreHistoryPresenter mPresenter;

    private HistoryHead mHeadData;

    private DatePickerDialog mDatePickerDialog;//日期选择器dialog
    /**
     * One dialog instance serves both date buttons, so this flag, set in showDateSelect, is how
     * onDateSet knows which header date to update.
     */
    private boolean mIsStartDateSelect = true;//是否由开始日期按钮点击事件打开，false则由结束日期按钮点击事件打开

    @Override
    protected int initView() {
        // Runs before any view lookup; the head object, list and adapter created here are also
        // given to the presenter, which later fills the list and notifies this adapter.
        mHeadData = ScoreHistoryModule.provideHistoryHead();
        List<ScoreHistory> detailList = ScoreHistoryModule.provideDetailList();
        mAdapter = ScoreHistoryModule.provideAdapter(this, detailList, mHeadData);
        mPresenter = new ScoreHistoryPresenter(this, getRequestClient(), mHeadData, detailList, mAdapter);
        return R.layout.activity_score_history;
    }


    @Override
    public void findViewById() {
        String personId = getIntent().getStringExtra(ARG_PERSON_ID);
        // The person id is stored before the list is wired, so any refresh already has it,
        // possibly null if the extra is missing; the back button below ignores repeat taps within
        // 800 ms of the first.
        mPresenter.initData(personId);

        //事件处理
        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(aVoid -> onBackPressed());

        //列表初始化
        mPrvList = findViewById(R.id.prv_list);
        mPrvList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));

        // 关闭nestedscrolling
        mPrvList.getRefreshableView().setNestedScrollingEnabled(false);
        //分隔线item
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_item_decoration_line));
        mPrvList.getRefreshableView().addItemDecoration(itemDecoration);
        // Both listeners are set before setAdapter so the head row, which attaches click handlers
        // only when a listener exists at bind time, gets them on its first bind.
        mAdapter.setOnItemClickListener((v, position) -> mPresenter.onItemClick(position));
        mAdapter.setOnHeadViewClickListener(this);
        mPrvList.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public PullEntity initPullToRefresh(View rootView) {
        // Wraps the list assigned in findViewById; if this runs before that, mPrvList is still
        // null.
        return new PullEntity(mPrvList, true);
    }

    @Override
    public void pullFromStart() {
        // true makes the presenter reset to page 1 and replace the list; pullFromBottom passes
        // false to append the next page.
        mPresenter.getDataList(true);
    }

    @Override
    public void pullFromBottom() {
        mPresenter.getDataList(false);
    }


    protected void exitView() {
        finish();
    }

    /**
     * Ends the refresh animation; a null mode, sent on failure, keeps the current mode,
     * PULL_FROM_START turns off loading more once every row is loaded, and BOTH keeps it on.
     */
    public void pullComplete(PullToRefreshBase.Mode mode) {
        mPrvList.onRefreshComplete();
        if (mode != null) {
            mPrvList.setMode(mode);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHeadViewClick(View view) {
        // The adapter forwards the raw clicked view, so the container id decides which date is
        // edited; any other id is ignored.
        int id = view.getId();
        if (id == R.id.ll_search_start) {
            showDateSelect(true);
        } else if (id == R.id.ll_search_end) {
            showDateSelect(false);
        }
    }

    @Override
    public void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }


    /**
     * 显示日期选择
     * @param isStartDateSelect 是否开始日期选择
     */
    private void showDateSelect(boolean isStartDateSelect){
        mIsStartDateSelect = isStartDateSelect;
        Calendar calendar;
        // The picker opens on the current header date, or on today when that date is null.
        if (mIsStartDateSelect) {
            calendar = mHeadData.getSearchStartDate();
        } else {
            calendar = mHeadData.getSearchEndDate();
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The dialog is built once with this activity as listener; later opens reuse it and only
        // move it to the chosen date.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        } else {
            mDatePickerDialog.showWithTime(getFragmentManager(), "DatePickerDialog", calendar);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar;
        if (mIsStartDateSelect) {
            calendar = mHeadData.getSearchStartDate();
            if (calendar == null) {
                calendar = Calendar.getInstance();
                mHeadData.setSearchStartDate(calendar);
            }
        } else {
            calendar = mHeadData.getSearchEndDate();
            if (calendar == null) {
                calendar = Calendar.getInstance();
                mHeadData.setSearchEndDate(calendar);
            }
        }
        // The existing Calendar is changed in place, so the header object shared with the adapter
        // and presenter sees the new day; monthOfYear goes straight into the zero-based
        // Calendar.MONTH, matching how it was read when the dialog opened.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        doSearch();
    }

    /**
     * Scrolls to the top and empties the list before refreshing so rows from the old date range
     * are not shown; PULL_FROM_START is set first so setRefreshing starts a pull from the top,
     * which pullFromStart turns into a page-1 reload.
     */
    public void doSearch() {
        mPrvList.getRefreshableView().scrollToPosition(0);//回到顶部
        mPresenter.clearList();
        mPrvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPrvList.setRefreshing();
    }
}
