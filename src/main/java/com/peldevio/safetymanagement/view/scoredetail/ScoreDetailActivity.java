/*
 * Shows one person's score record: a header with the person's details, department, current score
 * and a date range, then a paged list of score entries that is refreshed from the top or extended
 * from the bottom. The activity creates the header object, the list and the adapter, and hands the
 * same instances to the presenter, so presenter edits appear once the adapter is notified. Header
 * taps come back through onHeadViewClick and open a department picker, the add-score screen or a
 * date picker. Each department or date change ends in doSearch, which empties the list and reloads
 * from page one, and an AddScore event on the event bus does the same.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BasePullActivity;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.enums.EventBusEnum;
import com.peldevio.safetymanagement.view.addscore.AddScoreActivity;
import com.peldevio.safetymanagement.view.scorehistory.ScoreHistoryActivity;
import com.peldevio.safetymanagement.view.scoremanager.ScorePerson;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;
import com.peldevio.safetymanagement.widget.bottomselect.BottomSelectDialog;
import com.peldevio.safetymanagement.widget.bottomselect.SelectData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jakewharton.rxbinding2.view.RxView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreDetailActivity extends BasePullActivity implements
        ScoreDetailAdapter.OnHeadViewClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Intent extra key under which the caller passes a serialized ScorePerson.
     */
    public static final String ARG_DATA = "data";

    private LinearLayout mLlTopRight;

    private PullToRefreshRecyclerView mPrvList;

    private ScoreDetailAdapter mAdapter;

    private ScoreDetailPresenter mPresenter;

    private DetailHead mHeadData;

    private DatePickerDialog mDatePickerDialog;

    /**
     * Records which end of the date range the shared picker is editing, since the picker reports
     * back only through onDateSet.
     */
    private boolean mIsStartDateSelect = true;

    @Override
    protected int initView() {
        // These are created before the presenter because the presenter, its model and the adapter
        // all keep references to this same header and list.
        mHeadData = ScoreDetailModule.provideDetailHead();
        List<ScoreDetail> list = ScoreDetailModule.provideDetailList();
        mAdapter = ScoreDetailModule.provideAdapter(this, list, mHeadData);
        mPresenter = new ScoreDetailPresenter(this, getRequestClient(),
                mHeadData, list, mAdapter);
        // Registered here and unregistered in onDestroy; in between, onUserEvent receives events
        // on the main thread.
        EventBus.getDefault().register(this);
        return R.layout.activity_score_detail;
    }

    @Override
    public void findViewById() {
        ScorePerson person = (ScorePerson) getIntent().getSerializableExtra(ARG_DATA);
        // initData must run before any request because it fills the header's person and department
        // ids. A person with no departments gets a toast and the screen closes, and the return
        // skips the rest of the view setup.
        if (person != null && person.getDeptList() != null && !person.getDeptList().isEmpty()) {
            mPresenter.initData(person);
        } else {
            showToast("该人员暂无所属单位");
            finish();
            return;
        }

        // throttleFirst passes the first click and drops any others within 800 ms, so a double tap
        // cannot start two navigations.
        RxView.clicks(findViewById(R.id.ly_back_button)).throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle()).subscribe(o -> onBackPressed());

        mLlTopRight = findViewById(R.id.ly_right_text);
        mPrvList = findViewById(R.id.prv_list);

        RxView.clicks(mLlTopRight).throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle()).subscribe(o -> goScoreHistory());

        mPrvList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        mPrvList.getRefreshableView().setNestedScrollingEnabled(false);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_item_decoration_line));
        mPrvList.getRefreshableView().addItemDecoration(decoration);
        mAdapter.setOnItemClickListener((view, pos) -> mPresenter.onItemClick(pos));
        mAdapter.setOnHeadViewClickListener(this);
        mPrvList.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public PullEntity initPullToRefresh(View rootView) {
        return new PullEntity(mPrvList, true);
    }

    @Override
    public void pullFromStart() {
        // A pull from the top reloads page one, and a pull from the bottom asks for the next page
        // the presenter is holding.
        mPresenter.getDataList(true);
    }

    @Override
    public void pullFromBottom() {
        mPresenter.getDataList(false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Receives clicks that the adapter forwards from its header view; any id not listed falls to
     * default and is ignored.
     */
    @Override
    public void onHeadViewClick(View v) {
        switch (v.getId()) {
            case R.id.cv_dept:
                showDeptSelect(mPresenter.getDeptSelectList());
                break;
            case R.id.tv_score_add:
                goScoreAdd();
                break;
            case R.id.ll_search_start:
                showDateSelect(true);
                break;
            case R.id.ll_search_end:
                showDateSelect(false);
                break;
            default:
                break;
        }
    }

    protected void exitView() {
        finish();
    }

    /**
     * The presenter calls this when a request ends. It stops the refresh indicator and, when a
     * mode is given, sets whether loading more is still possible. A null mode keeps the current
     * mode, so after a failure the same pull can be tried again.
     */
    public void pullComplete(PullToRefreshBase.Mode mode) {
        mPrvList.onRefreshComplete();
        if (mode != null) {
            mPrvList.setMode(mode);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mPresenter.onDestroy();
        super.onDestroy();
    }

    private void goScoreHistory() {
        Intent intent = new Intent(this, ScoreHistoryActivity.class);
        // Passes the person id that initData stored in the header.
        intent.putExtra("person_id", mHeadData.getStdId());
        startActivity(intent);
    }

    private void goScoreAdd() {
        Intent intent = new Intent(this, AddScoreActivity.class);
        intent.putExtra("person_id", mHeadData.getStdId());
        intent.putExtra("dept_id", mHeadData.getDeptId());
        startActivity(intent);
    }

    public void showDeptSelect(List<SelectData> data) {
        BottomSelectDialog.Builder builder = new BottomSelectDialog.Builder();
        builder.setDataList(data)
                .setTitle("选择单位")
                .setAutoDismiss(true)
                .setSelectListener((position, item) -> mPresenter.onDeptChange(position));
        BottomSelectDialog dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "BottomSelect");
    }

    /**
     * Opens the picker on the stored start or end date, or on today if that date is unset. The
     * dialog is created once and reused, and later opens call showWithTime with the chosen
     * calendar so it shows that date rather than the one it was created with.
     */
    private void showDateSelect(boolean selectStartDate) {
        mIsStartDateSelect = selectStartDate;
        Calendar calendar = mIsStartDateSelect ?
                mHeadData.getSearchStartDate() :
                mHeadData.getSearchEndDate();
        calendar = calendar == null ?
                Calendar.getInstance() :
                calendar;
        if (mDatePickerDialog == null) {
            mDatePickerDialog = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        } else {
            mDatePickerDialog.showWithTime(getFragmentManager(),"DatePickerDialog", calendar);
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
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        doSearch();
    }

    /**
     * The list is scrolled to the top and emptied first. Mode is then forced to start-only, so the
     * refresh that setRefreshing starts comes from the top and reloads from page one.
     */
    public void doSearch() {
        mPrvList.getRefreshableView().scrollToPosition(0);
        mPresenter.clearList();
        mPrvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPrvList.setRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventBusEnum event) {
        if (EventBusEnum.AddScore.equals(event)) {
            doSearch();
        }
    }

}
