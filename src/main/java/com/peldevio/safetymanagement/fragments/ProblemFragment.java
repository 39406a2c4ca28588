/*
 * Shows a paged, pull-to-refresh list of problems for the id passed in the arguments, and opens a
 * detail screen when a row is tapped. A pull from the top resets to page 1. A pull from the bottom
 * asks for the next page. Both go through queryProblem, which fills mProblemList, the list the
 * adapter reads from. After each response, pulling from the bottom stays enabled only while fewer
 * items are loaded than the server's reported count. An AddedProblem event on the EventBus starts
 * a refresh from the top; the fragment is registered from onCreate until onDestroy. An empty or
 * failed first page is shown as a header row.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.DetailActivity;
import com.peldevio.safetymanagement.adapter.DetailInfoAdapter;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.enums.EventBusEnum;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.model.Problem;
import com.peldevio.safetymanagement.utils.Log;
import com.peldevio.safetymanagement.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 隐患
 */

public class ProblemFragment extends BasePullFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle key written by newInstance and read back in setContentView.
     */
    private static final String ARG_ID = "id";

    private PullToRefreshListView mListView;

    /**
     * Sent as the query id on every page request.
     */
    private String mId;

    private DetailInfoAdapter mListAdapter;
    /**
     * Next page to request, starting at 1. It is reset by pullFromStart and advanced only when a
     * page comes back with at least one item.
     */
    private int mPageNum = 1;
    /**
     * Shared with the adapter and changed in place, so it must not be reassigned; the adapter only
     * sees changes after notifyDataSetChanged.
     */
    private List<Problem> mProblemList = new ArrayList<>();

    /**
     * One view reused as the list header for empty and error messages. Reusing the same reference
     * is what lets removeHeaderView find and remove it.
     */
    private TextView mTvError;

    public ProblemFragment() {
        // Required empty public constructor
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_model, container, false);
        // Expects arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        mId = getArguments().getString(ARG_ID);
        if (mTvError == null) {
            // Inflated with no parent so it can later be added as a list header.
            mTvError = (TextView) inflater.inflate(R.layout.list_error_item, null);
        }
        return v;
    }

    @Override
    public void findViewById(View view) {

        mListView = view.findViewById(R.id.info_listview);

        mListAdapter = new DetailInfoAdapter<Problem>(getContext(), mProblemList) {
            @Override
            public void bindData(DetailInfoAdapter<Problem>.ViewHolder holder, Problem data) {

                holder.tvTitle.setText(data.getDescribe());
                // With no dept, tvText is emptied, so a recycled row shows no other problem's dept.
                if (data.getDept() != null) {
                    holder.tvText.setText(data.getDept().getName());
                } else {
                    holder.tvText.setText("");
                }
                holder.tvDate.setText(data.getDate());

                // Only the first picture is used as the thumbnail; a problem without images keeps
                // the empty url.
                String url = "";
                if (data.hasImage()) {
                    url = data.getPicList().get(0);
                }
                if (TextUtils.isEmpty(url)) {
                    // A load still pending for the row's earlier problem would overwrite the icon.
                    Glide.with(holder.ivIcon.getContext()).clear(holder.ivIcon);
                    holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.ivIcon.setImageResource(R.drawable.upload_ic_load_fail);
                } else {
                    holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Final copy so the listener below can capture it.
                    final String webUrl = url;
                    Glide.with(holder.ivIcon.getContext())
                            .load(url)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.drawable.upload_ic_load_fail)
                                    .placeholder(R.drawable.upload_ic_loading)
                                    .centerCrop())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide show the error drawable as usual.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Log.d("InfoAdapter", "onResourceReady: " + isFirstResource);
                                    // Preload the full-width image for the detail page
                                    Glide.with(holder.ivIcon.getContext())
                                            .load(webUrl)
                                            .apply(new RequestOptions()
                                                    .fitCenter()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                                            .preload(Tools.getScreenWidth(holder.ivIcon.getContext()), Tools.dp2px(holder.ivIcon.getContext(), 150));

                                    // Returning false lets Glide still put the loaded image into
                                    // ivIcon.
                                    return false;
                                }
                            }).into(holder.ivIcon);
                }
            }
        };

        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public PullEntity initPullToRefresh(View view) {
        // Wraps the list so the base class can drive pull-to-refresh on it.
        return new PullEntity(mListView, true);
    }

    @Override
    public void pullFromStart() {
        mPageNum = 1;
        // Drops any empty or error header from the previous load before reloading.
        mListView.getRefreshableView().removeHeaderView(mTvError);
        queryProblem();
    }

    @Override
    public void pullFromBottom() {
        // Uses the current mPageNum, which was already advanced after the last non-empty page.
        queryProblem();
    }

    /**
     * Stops the refresh spinner. A null mode leaves the current pull directions unchanged.
     */
    public void pullComplete(Mode mode) {
        mListView.onRefreshComplete();
        if (mode != null) {
            mListView.setMode(mode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count as list positions. With one header, a tap at position 3 becomes index
        // 2; taps on header rows fall outside the bounds and are ignored.
        position -= mListView.getRefreshableView().getHeaderViewsCount();
        if (position < 0 || position >= mProblemList.size()) {
            return;
        }
        Problem problem = mProblemList.get(position);
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("data_type", 3);
        // The problem is passed as a Gson JSON string under "data", with data_type 3.
        intent.putExtra("data", new Gson().toJson(problem));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super to match the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventBusEnum event) {
        if (EventBusEnum.AddedProblem.equals(event)) {
            // Switching the mode first makes the refresh below behave as a pull from the top, so
            // the list reloads from page 1.
            mListView.setMode(Mode.PULL_FROM_START);
            mListView.setRefreshing();
        }
    }

    private void queryProblem() {
        IdRequest request = new IdRequest();
        request.setAction("GetRegulations");
        // Asks for 20 rows per page in descending order.
        request.setOrder("desc");
        request.setId(mId);
        request.setRows(20);
        request.setPage(mPageNum);
        RequestClient.getRequestObservable(getRequestClient().getApi().getPersonProblems(request.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(rs -> {
                    if (rs.getCode() == ResultPack.CODE_SUCCESS) {
                        List<Problem> problems = rs.getData();
                        // A first-page result replaces the list, while later pages are appended.
                        if (1 == mPageNum) {
                            mProblemList.clear();
                        }
                        if (problems != null) {
                            mProblemList.addAll(problems);
                        }

                        // An empty page leaves mPageNum unchanged, so the next bottom pull asks
                        // for the same page again.
                        if (problems != null && problems.size() > 0) {
                            mPageNum++;
                        }

                        // Example: the count is 45. After pages 1 and 2 the list holds 40, so the
                        // mode is BOTH. After page 3 it holds 45, so the mode is PULL_FROM_START
                        // and the bottom pull is turned off.
                        if (mProblemList.size() >= rs.getCount()) {
                            pullComplete(Mode.PULL_FROM_START);
                        } else {
                            pullComplete(Mode.BOTH);
                        }

                        if (mProblemList.isEmpty()) {
                            mTvError.setText(R.string.query_empty_hint);
                            mListView.getRefreshableView().addHeaderView(mTvError);
                        } else {
                            mListView.getRefreshableView().removeHeaderView(mTvError);
                        }
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        String msg = "";
                        if (rs.getCode() == ResultPack.CODE_FAIL) {
                            msg = rs.getResultInfo();
                        } else {
                            msg = RequestClient.convertErrorMessage(rs.getThrowable());
                        }
                        showToast(msg);

                        // A failed first page clears the list and shows the message as a header. A
                        // failed later page keeps the loaded items and the current mode.
                        if (mPageNum == 1) {
                            pullComplete(Mode.PULL_FROM_START);
                            mProblemList.clear();
                            mTvError.setText(msg);
                            mListView.getRefreshableView().addHeaderView(mTvError);
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            pullComplete(null);
                        }
                    }
                }, error -> {
                    // A stream error only shows a toast and stops the spinner; the list and mode
                    // stay as they are.
                    showToast(RequestClient.convertErrorMessage(error));
                    pullComplete(null);
                });
    }

    /**
     * Creates the fragment with the query id stored in its arguments.
     */
    public static ProblemFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        ProblemFragment fragment = new ProblemFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
