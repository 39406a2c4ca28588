/*
 * Shows one person's record, fetched by the id in the arguments, inside a scroll view that only
 * refreshes from the top. Each pull from the top calls queryRecord. On success it stores the
 * Record in mRecord, and fillData copies its fields into the text views and loads the face photo.
 * Tapping the photo opens ImageActivity with the face link once a record with a face is loaded;
 * clicks are throttled to one per 800 ms. fillData casts the host to PeopleActivity to pass it the
 * identity id, so the fragment must sit in that activity.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.ImageActivity;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.model.Record;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 档案
 */

public class RecordFragment extends BasePullFragment {
    private TextView mTvName;
    private TextView mTvSex;
    private TextView mTvNation;
    private TextView mTvIdentity;
    private TextView mTvUserNum;
    private TextView mTvDeptName;
    private TextView mTvStation;
    private TextView mTvUserType;
    private TextView mTvIdCard;
    private TextView mTvDjDate;
    private TextView mBreakScore;
    private TextView mTvPxDate;
    private TextView mTvPxNum;
    private TextView mTvPxFzr;
    private TextView mTvTel;
    private TextView mTvSafetyhatcode;
    private TextView mTvAddress;
    private ImageView mIvPhoto;
    private TextView mTvDeptGroup;

    private PullToRefreshScrollView mScrollView;

    private String mId;

    /**
     * Last record loaded; null until the first success. A failed refresh keeps the previous record
     * and its views.
     */
    private Record mRecord;
    /**
     * Bundle key written by newInstance and read in setContentView.
     */
    private static final String ARG_ID = "id";//用户的id

    public RecordFragment() {

    }

    /**
     * Creates the fragment with the person id stored in its arguments.
     */
    public static RecordFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record, container, false);
        // Expects arguments from newInstance; otherwise getArguments() is null and this throws.
        mId = getArguments().getString(ARG_ID);
        return v;
    }

    /**
     * 初始化View
     *
     * @param view
     */
    @Override
    public void findViewById(View view) {

        mScrollView = view.findViewById(R.id.info_scrollview);
        mIvPhoto = view.findViewById(R.id.iv_photo);
        mTvName = view.findViewById(R.id.tv_name);
        mTvSex = view.findViewById(R.id.tv_sex);
        mTvNation = view.findViewById(R.id.tv_nation);
        mTvIdentity = view.findViewById(R.id.tv_identity);
        mTvUserNum = view.findViewById(R.id.tv_user_num);
        mTvDeptName = view.findViewById(R.id.tv_record_dept);
        mTvDeptGroup = view.findViewById(R.id.tv_record_dept_group);
        mTvStation = view.findViewById(R.id.tv_station);
        mTvUserType = view.findViewById(R.id.tv_record_type);
        mTvIdCard = view.findViewById(R.id.tv_user_id_card);
        mTvDjDate = view.findViewById(R.id.tv_djdate);
        mBreakScore = view.findViewById(R.id.tv_break_score);
        mTvPxDate = view.findViewById(R.id.tv_pxdate);
        mTvPxNum = view.findViewById(R.id.tv_pxnum);
        mTvPxFzr = view.findViewById(R.id.tv_pxfzr);
        mTvTel = view.findViewById(R.id.tv_tel);
        mTvSafetyhatcode = view.findViewById(R.id.tv_helmet_number);
        mTvAddress = view.findViewById(R.id.tv_address);
        // Only the top pull is enabled, which matches the empty pullFromBottom.
        mScrollView.setMode(Mode.PULL_FROM_START);
        mScrollView.setScrollingWhileRefreshingEnabled(true);

        // throttleFirst passes the first click and drops any other click within the next 800 ms.
        // bindLifecycle ties the subscription to the fragment's lifecycle.
        RxView.clicks(mIvPhoto).throttleFirst(800L, TimeUnit.MILLISECONDS).as(bindLifecycle())
                .subscribe(o -> {
                    // Taps made before a record loads, or when the record has no face link, do
                    // nothing.
                    if (mRecord != null && !TextUtils.isEmpty(mRecord.getFace())) {
                        showImageDetail(mRecord.getFace());
                    }
                });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 初始化pull to refresh
     *
     * @param view
     */
    @Override
    public PullEntity initPullToRefresh(View view) {
        // Wraps the scroll view so the base class can drive pull-to-refresh on it.
        return new PullEntity(mScrollView, true);
    }

    @Override
    public void pullFromStart() {
        // Each pull from the top reloads the whole record; there is no paging.
        queryRecord();
    }

    @Override
    public void pullFromBottom() {

    }

    /**
     * Stops the spinner. A null mode keeps the current mode, which here stays PULL_FROM_START.
     */
    public void pullComplete(Mode mode) {
        mScrollView.onRefreshComplete();
        if (mode != null) {
            mScrollView.setMode(mode);
        }
    }

    private void fillData() {
        // Guards against calls made before any record has arrived.
        if (mRecord == null) {
            return;
        }

        ((PeopleActivity) getActivity()).setIdentity(mRecord.getIdentityId());

        // Shows a loading image while the photo downloads and a failure image if it can't be
        // loaded. fitCenter shows the whole photo without cropping.
        Glide.with(mIvPhoto.getContext())
                .load(mRecord.getFace())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.upload_ic_load_fail)
                        .placeholder(R.drawable.upload_ic_loading)
                        .fitCenter())
                .into(mIvPhoto);
        mTvName.setText(mRecord.getName());
        mTvSex.setText(mRecord.getSex());
        mTvNation.setText(mRecord.getNation());
        mTvIdentity.setText(mRecord.getIdentityId());
        mTvUserNum.setText(mRecord.getUsernum());
        // A record without a dept shows an empty department field.
        mTvDeptName.setText((mRecord.getDept() == null ? "" : mRecord.getDept().getName()));
        mTvDeptGroup.setText(mRecord.getDeptGroupState());
        mTvStation.setText(mRecord.getStation());
        mTvUserType.setText(mRecord.getType());
        mTvIdCard.setText(mRecord.getUseridcard());
        mTvDjDate.setText(mRecord.getDjdate());
        mBreakScore.setText(mRecord.getPointsStr());
        mTvPxDate.setText(mRecord.getPxdate());
        mTvPxNum.setText(mRecord.getPxnum());
        mTvPxFzr.setText(mRecord.getPxfzr());
        mTvTel.setText(mRecord.getTel());
        mTvSafetyhatcode.setText(mRecord.getSafetyhatcode());
        mTvAddress.setText(mRecord.getAddress());
    }

    private void showImageDetail(String link) {
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        // Opens ImageActivity with data_type 2 and the photo link under "link".
        intent.putExtra("data_type", 2);
        intent.putExtra("link", link);
        startActivity(intent);
    }

    private void queryRecord() {
        IdRequest request = new IdRequest();
        // Requests the single person for mId with the GetPerson action.
        request.setAction("GetPerson");
        request.setId(mId);
        RequestClient.getRequestObservable(getRequestClient().getApi().getPersonRecord(request.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(rs -> {
                    if (rs.getCode() == ResultPack.CODE_SUCCESS) {
                        // The spinner stops before the data is checked, so a null record also ends
                        // the refresh.
                        pullComplete(null);
                        Record record = rs.getData();
                        if (record != null) {
                            mRecord = record;
                            fillData();
                        } else {
                            // A success with no data shows a "download failed" toast built from
                            // the record label and leaves the previous record on screen.
                            showToast(String.format(getString(R.string.download_fail_hint), getString(R.string.record)));
                        }
                    } else {
                        String msg = "";
                        if (rs.getCode() == ResultPack.CODE_FAIL) {
                            msg = rs.getResultInfo();
                        } else {
                            msg = RequestClient.convertErrorMessage(rs.getThrowable());
                        }
                        showToast(msg);
                        // A server or request failure shows the message and stops the spinner
                        // without clearing the shown data.
                        pullComplete(null);
                    }
                }, error -> {
                    // A stream error is turned into a readable message and only stops the spinner.
                    showToast(RequestClient.convertErrorMessage(error));
                    pullComplete(null);
                });
    }
}
