/*
 * Shows a paged list of trainees' grades for one training record, with pass or fail marked, and
 * opens a trainee's detail screen on tap. The record id comes from newInstance arguments.
 * pullFromStart resets to page 1, and pullFromBottom fetches the next page. queryGradeList appends
 * each page to mGradeList, advances mPageNum, and sets the pull mode by comparing rows loaded with
 * the server's total. Empty or failed first pages are shown as a header view above the list, not
 * as rows.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.adapter.GradeInfoAdapter;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.enums.CommonFragmentActivityType;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.RecordRequest;
import com.peldevio.safetymanagement.model.Grade;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * BasePullFragment calls initPullToRefresh and the pullFrom* callbacks; this class only supplies
 * the list and the query.
 */
public class GradeListFragment extends BasePullFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mListView;
    private GradeInfoAdapter mListAdapter;
    private TextView mTvError;
    /**
     * The next page to request, 1-based; it moves forward only after a non-empty page arrives.
     */
    private int mPageNum = 1;
    /**
     * 成绩列表
     */
    private List<Grade> mGradeList = new ArrayList<>();

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model, container, false);
        // Inflated once and reused as the list header for both the empty message and the
        // first-page error, so the same view is what pullFromStart later removes.
        if (mTvError == null) {
            mTvError = (TextView) inflater.inflate(R.layout.list_error_item, null);
        }
        // Requires arguments from newInstance.
        mRecordId = getArguments().getString(ARG_RECORD_ID);
        return view;
    }

    private String mRecordId;

    @Override
    public void findViewById(View view) {
        ((CommonFragmentActivity) getActivity()).mTopLladd.setVisibility(View.GONE);
        mListView = view.findViewById(R.id.info_listview);
        mListAdapter = new GradeInfoAdapter<Grade>(getContext(), mGradeList) {
            @Override
            public void bindData(com.peldevio.safetymanagement.adapter.GradeInfoAdapter<Grade>.ViewHolder holder, Grade item) {
                holder.tvName.setText(item.getPersonName());
                holder.tvId.setText(item.getIdentifyID());
                holder.tvDept.setText(item.getTrainDepart());
                // An ISPass value of 1 means a pass in black; any other value shows fail in red.
                if (1 == item.getISPass()) {
                    holder.tvPass.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_black));
                    holder.tvPass.setText(getString(R.string.grade_pass));
                } else {
                    holder.tvPass.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                    holder.tvPass.setText(getString(R.string.grade_fail));
                }
            }
        };
        mListView.getRefreshableView().setAdapter(mListAdapter);
        mListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public PullEntity initPullToRefresh(View view) {
        // Hands the list view to the base class for pull-to-refresh wiring.
        return new PullEntity(mListView, true);
    }

    @Override
    public void pullFromStart() {
        mPageNum = 1;
        // Removes the empty or error header before reloading, so it does not pile up or stay after
        // data returns.
        mListView.getRefreshableView().removeHeaderView(mTvError);
        queryGradeList();
    }

    @Override
    public void pullFromBottom() {
        queryGradeList();
    }

    /**
     * Always ends the refresh spinner; a null mode leaves the current pull directions unchanged.
     */
    public void pullComplete(PullToRefreshBase.Mode state) {
        mListView.onRefreshComplete();
        if (state != null) {
            mListView.setMode(state);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views, such as the error header, so they are subtracted
        // to index mGradeList; taps on headers fall outside the range and are ignored.
        int curIndex = position - mListView.getRefreshableView().getHeaderViewsCount();
        if (curIndex >= 0 && curIndex < mGradeList.size()) {
            Grade grade = mGradeList.get(curIndex);
            Intent intent = new Intent(getActivity(), CommonFragmentActivity.class);
            // The host activity receives the GradeDetail ordinal as its type and the Grade itself
            // under "grade".
            intent.putExtra("type", CommonFragmentActivityType.GradeDetail.ordinal());
            intent.putExtra("title", getString(R.string.person_grade_detail));
            intent.putExtra("grade", grade);
            startActivity(intent);
        }
    }

    /**
     * 成绩列表查询
     */
    private void queryGradeList() {
        RecordRequest recordRequest = new RecordRequest();
        recordRequest.setAction("GetRecordPersons");
        recordRequest.setRecordID(mRecordId);
        // 20 rows per page. The page number comes from mPageNum, so page 1 after a pull from the
        // start, or the next page after a pull from the bottom.
        recordRequest.setRows(20);
        recordRequest.setPage(mPageNum);
        RequestClient
                .getRequestObservable(getRequestClient().getApi()
                        .getTrainRecordGradeList(recordRequest.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new Consumer<ResultPack<List<Grade>>>() {
                    @Override
                    public void accept(ResultPack<List<Grade>> pack) throws Exception {
                        if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                            List<Grade> grades = pack.getData();
                            // Page 1 replaces the list and later pages append. An empty page does
                            // not move mPageNum, so the next pull asks for the same page again.
                            if (1 == mPageNum) mGradeList.clear();
                            if (grades != null) mGradeList.addAll(grades);
                            if (grades != null && grades.size() > 0) mPageNum++;
                            // Compares loaded rows with the server total. With a total of 45,
                            // pages give 20 and 40 (BOTH, more to load) and then 45
                            // (PULL_FROM_START only, which turns off loading from the bottom).
                            if (mGradeList.size() >= pack.getCount()) {
                                pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullComplete(PullToRefreshBase.Mode.BOTH);
                            }
                            // An empty result shows the empty hint as a header, which
                            // pullFromStart removes on the next refresh.
                            if (mGradeList.isEmpty()) {
                                mTvError.setText(R.string.query_empty_hint);
                                mListView.getRefreshableView().addHeaderView(mTvError);
                            }
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            String errorTip = pack.getCode() == ResultPack.CODE_FAIL ? pack.getResultInfo() : RequestClient.convertErrorMessage(pack.getThrowable());
                            // A failure on page 1 replaces the list with the error header. A
                            // failure on a later page keeps the rows already loaded and only shows
                            // a toast.
                            if (mPageNum == 1) {
                                mGradeList.clear();
                                mTvError.setText(errorTip);
                                mListView.getRefreshableView().addHeaderView(mTvError);
                                pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                showToast(errorTip);
                                pullComplete(null);
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport error leaves the list, the page and the pull mode as they
                        // were.
                        showToast(RequestClient.convertErrorMessage(throwable));
                        pullComplete(null);
                    }
                });
    }

    /**
     * The argument key that newInstance and setContentView share.
     */
    private final static String ARG_RECORD_ID = "record_id";

    public static GradeListFragment newInstance(String recordId) {
        Bundle args = new Bundle();
        args.putString(ARG_RECORD_ID, recordId);
        GradeListFragment fragment = new GradeListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
