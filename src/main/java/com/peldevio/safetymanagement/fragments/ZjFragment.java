/*
 * Shows a paged list of ZJ records for the id passed in the fragment arguments, with
 * pull-to-refresh at the top and page loading at the bottom. pullFromStart resets mPageNum to 1
 * and pullFromBottom reuses it. Both call queryZj, which fetches 20 rows per page, fills mZjList
 * in place and picks the next pull mode by comparing the loaded size with the server's total
 * count. The adapter renders mZjList directly. Empty, failure and error messages appear as a
 * header row, mTvError, which onItemClick skips. Tapping a row opens DetailActivity with the
 * record as JSON, and an AddedZJ EventBus event starts a refresh from the top.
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
import com.peldevio.safetymanagement.model.ZJ;
import com.peldevio.safetymanagement.utils.Log;
import com.peldevio.safetymanagement.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人员 ZJ 列表 Fragment，支持下拉刷新和分页加载
 */
public class ZjFragment extends BasePullFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mListView;
    private DetailInfoAdapter mListAdapter;
    private TextView mTvError;

    /**
     * Page the next queryZj call asks for, counted from 1. It is reset to 1 only by pullFromStart
     * and advanced only after a successful response that returned at least one row.
     */
    private int mPageNum = 1;
    /**
     * Server-side id of the person whose records are listed; it is read from the arguments and
     * sent with every page request.
     */
    private String mId;

    private static final String ARG_ID = "id";

    /**
     * The adapter is built on this same list instance, so it is only cleared and appended to,
     * never reassigned, and notifyDataSetChanged follows each change.
     */
    private List<ZJ> mZjList = new ArrayList<>();

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model, container,
                false);
        // Expects the fragment to come from newInstance; without arguments getArguments() returns
        // null and this line throws.
        mId = getArguments().getString(ARG_ID);
        // The field survives view recreation, so the header view is inflated only once and then
        // reused for the empty hint and the error messages.
        if (mTvError == null) {
            mTvError = (TextView) inflater.inflate(R.layout.list_error_item, null);
        }
        return view;
    }

    @Override
    public void findViewById(View view) {
        mListView = view.findViewById(R.id.info_listview);
        mListAdapter = new DetailInfoAdapter<ZJ>(getContext(), mZjList) {
            @Override
            public void bindData(ViewHolder holder, ZJ item) {
                holder.tvTitle.setText(item.getName());
                holder.tvText.setText(item.getNumber());
                holder.tvDate.setText(item.getDate());
                // Only the first picture URL is used; records without images get an empty string
                // and fall to the placeholder branch.
                final String imageUrl = item.hasImage() ? item.getPicList().get(0) : "";
                if (TextUtils.isEmpty(imageUrl)) {
                    // A load still pending for the row's earlier certificate would overwrite the icon.
                    Glide.with(holder.ivIcon.getContext()).clear(holder.ivIcon);
                    holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.ivIcon.setImageResource(R.drawable.upload_ic_load_fail);
                } else {
                    // Rows are recycled, so the scale type is set on every bind: CENTER_CROP for a
                    // real picture, CENTER_INSIDE for the fallback icon in the other branch.
                    holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(holder.ivIcon.getContext())
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.upload_ic_load_fail)
                            .placeholder(R.drawable.upload_ic_loading)
                            .centerCrop()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on and show the error drawable
                                    // set above.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    // After the thumbnail loads, a fitCenter copy sized screen
                                    // width by 150dp is preloaded into the disk cache, through the
                                    // row's context, which stays set after the fragment detaches.
                                    Log.d("InfoAdapter", "onResourceReady: " + isFirstResource);
                                    // 预加载适配屏幕宽度的 fitCenter 版本
                                    Glide.with(holder.ivIcon.getContext())
                                            .load(imageUrl)
                                            .fitCenter()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .preload(Tools.getScreenWidth(holder.ivIcon.getContext()), Tools.dp2px(holder.ivIcon.getContext(), 150));
                                    // Returning false lets Glide put the loaded drawable into the
                                    // ImageView as usual.
                                    return false;
                                }
                            })
                            .into(holder.ivIcon);
                }
            }

        };
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

    }

    @Override
    public PullEntity initPullToRefresh(View view) {
        return new PullEntity(mListView, true);
    }

    @Override
    public void pullFromStart() {
        mPageNum = 1;
        // Takes away an earlier empty or error header before the first page is fetched again.
        // ListView simply returns false when the view is not attached.
        mListView.getRefreshableView().removeHeaderView(mTvError);
        queryZj();
    }

    @Override
    public void pullFromBottom() {
        // No reset here, because after each non-empty successful page mPageNum already points to
        // the following page.
        queryZj();
    }

    /**
     * Ends the refresh indicator and, when nextMode is not null, changes which pull directions are
     * allowed. For example, PULL_FROM_START turns off bottom loading, and null keeps the current
     * mode so the user can retry the same direction.
     */
    public void pullComplete(PullToRefreshBase.Mode nextMode) {
        mListView.onRefreshComplete();
        if (nextMode != null) {
            mListView.setMode(nextMode);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reported position counts header views, including mTvError when it is attached, so
        // the header count is subtracted. Taps on a header give a negative index and are ignored.
        int realPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
        if (realPosition >= 0 && realPosition < mZjList.size()) {
            ZJ zj = mZjList.get(realPosition);
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("data_type", 4);
            // DetailActivity receives the whole record serialized with Gson, together with the
            // integer data_type extra above.
            intent.putExtra("data", new Gson().toJson(zj));
            startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so events are delivered for the whole fragment
        // lifetime and not just while it is visible.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventBusEnum eventBusEnum) {
        // Only AddedZJ is handled. The mode is narrowed to PULL_FROM_START before setRefreshing,
        // so the refresh starts from the top of the list and not as a page load.
        if (EventBusEnum.AddedZJ.equals(eventBusEnum)) {
            //有新的记录添加，刷新列表
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.setRefreshing();
        }
    }

    /**
     * Builds the GetPapers request for mId, newest first, 20 rows, page mPageNum. The response
     * handler relies on mPageNum to decide whether to replace the list or append to it.
     */
    private void queryZj() {
        IdRequest request = new IdRequest();
        request.setAction("GetPapers");
        request.setOrder("desc");
        request.setId(mId);
        request.setRows(20);
        request.setPage(mPageNum);

        // The network call runs on the io scheduler, and results come back on the main thread,
        // where the list and views are touched.
        RequestClient.getRequestObservable(getRequestClient().getApi().getPersonZjs(request.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(res -> {
                    if (res.getCode() == ResultPack.CODE_SUCCESS) {
                        List<ZJ> tempList = res.getData();
                        // A first page replaces the list instead of appending, so a refresh does
                        // not duplicate rows.
                        if (1 == mPageNum) {
                            mZjList.clear();
                        }
                        if (tempList != null) {
                            mZjList.addAll(tempList);
                        }
                        // An empty page leaves mPageNum unchanged, so the next bottom pull asks
                        // for the same page again.
                        if (tempList != null && tempList.size() > 0) {
                            ++mPageNum;
                        }
                        // Example with a server count of 45: pages 1 and 2 give 20 and 40 rows, so
                        // BOTH is kept. Page 3 adds 5 rows, 45 is at least 45, and only the top
                        // pull remains.
                        if (mZjList.size() >= res.getCount()) {  //数据全部加载完毕
                            pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullComplete(PullToRefreshBase.Mode.BOTH);
                        }

                        //添加空布局
                        if (mZjList.isEmpty()) {
                            // Because the hint is a header row, onItemClick subtracts it and the
                            // list still takes pull gestures.
                            mTvError.setText(R.string.query_empty_hint);
                            mListView.getRefreshableView().addHeaderView(mTvError);
                        } else {
                            //先尝试移除一下
                            mListView.getRefreshableView().removeHeaderView(mTvError);
                        }
                        mListAdapter.notifyDataSetChanged();
                    } else if (res.getCode() == ResultPack.CODE_FAIL) {
                        showToast(res.getResultInfo());
                        // A failed first page clears the list and shows the message in the header.
                        // On later pages the loaded rows stay and the mode is not changed, so the
                        // bottom pull can be retried.
                        if (mPageNum == 1) {
                            pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);

                            mZjList.clear();
                            mTvError.setText(res.getResultInfo());
                            mListView.getRefreshableView().addHeaderView(mTvError);

                            mListAdapter.notifyDataSetChanged();
                        } else {
                            pullComplete(null);
                        }
                    } else {
                        // Handles any other code: the hint text is derived from the throwable
                        // carried in the result and not from resultInfo.
                        String hint = RequestClient.convertErrorMessage(res.getThrowable());
                        showToast(hint);
                        if (mPageNum == 1) {
                            pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);

                            mZjList.clear();
                            mTvError.setText(hint);
                            mListView.getRefreshableView().addHeaderView(mTvError);

                            mListAdapter.notifyDataSetChanged();
                        } else {
                            pullComplete(null);
                        }
                    }
                }, e -> {
                    // Errors thrown by the stream itself only show a toast and stop the indicator,
                    // leaving the list and mPageNum as they were.
                    showToast(RequestClient.convertErrorMessage(e));
                    pullComplete(null);
                });
    }

    /**
     * Puts the id into the arguments bundle, which setContentView reads back under ARG_ID.
     */
    public static ZjFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        ZjFragment fragment = new ZjFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
