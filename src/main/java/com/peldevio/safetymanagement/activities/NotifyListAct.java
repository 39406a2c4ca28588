/*
 * Shows a pull-to-refresh list of notices fetched with the GetAfficheList action, and tapping a
 * row opens NotifyDetailAct with that row's id. findViewById builds the list and its adapter, and
 * initPullToRefresh hands that list to the base activity. Each pull-down reaches pullFromStart,
 * which runs getData. Replies arrive on the main thread and refill the adapter's data list, which
 * the click handler then reads by position. Only pull-down is enabled, so pullFromBottom does
 * nothing.
 */
package com.peldevio.safetymanagement.activities;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BasePullActivity;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.BaseRequest;
import com.peldevio.safetymanagement.model.NotifyBean;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NotifyListAct extends BasePullActivity {
    private PullToRefreshRecyclerView rv;
    private BaseQuickAdapter<NotifyBean, BaseViewHolder> adapter;

    @Override
    protected void findViewById() {
        rv = findViewById(R.id.rv);
        findViewById(R.id.back_button).setOnClickListener(view -> finish());
        // Only pull-down is offered because the list is loaded whole, with no pages to fetch on
        // pull-up.
        rv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rv.getView().setLayoutManager(new LinearLayoutManager(this));
        rv.getView().addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        // Each row shows the notice title and its valid time after fixed label prefixes.
        adapter = new BaseQuickAdapter<NotifyBean, BaseViewHolder>(R.layout.notify_item) {
            @Override
            protected void convert(BaseViewHolder helper, NotifyBean item) {
                helper.setText(R.id.tv_title,"消息标题："+item.getTitle()).setText(R.id.tv_time,"发布时间："+item.getValidTime());
            }
        };
        rv.getView().setAdapter(adapter);
        // The lambda's adapter parameter shadows the field, so this.adapter is used, and position
        // indexes straight into the same data list that getData replaces.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent it = new Intent(this,NotifyDetailAct.class);
            it.putExtra("id",this.adapter.getData().get(position).getId());
            startActivity(it);
        });
    }

    @Override
    public PullEntity initPullToRefresh(View view) {
        return new PullEntity(rv,true);
    }

    @Override
    public void pullFromStart() {
        getData();
    }

    @Override
    public void pullFromBottom() {

    }

    private void getData(){
        BaseRequest request = new BaseRequest();
        request.setAction("GetAfficheList");
        // The call runs on an io thread and delivers to the main thread, where the adapter and
        // list views may be touched, and it is tied to bindLifecycle from the base class.
        RequestClient.getRequestObservable(getRequestClient().getApi().getNotifyList(request.getParams(false,true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack ->  {
                    // The list is replaced rather than appended to, because the request carries no
                    // page number and each reply is the full list. A failed reply keeps the rows.
                    if (resultPack.getCode() == ResultPack.CODE_SUCCESS) {
                        adapter.getData().clear();
                        adapter.getData().addAll(resultPack.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        // CODE_FAIL carries the server's own message, while any other non-success
                        // code carries a throwable that is turned into readable text.
                        showToast(resultPack.getCode() == ResultPack.CODE_FAIL ? resultPack.getResultInfo() : RequestClient.convertErrorMessage(resultPack.getThrowable()));
                    }
                    // The spinner is stopped and pull-down restored on both success and failure,
                    // so the next pull works either way.
                    rv.onRefreshComplete();
                    rv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                },e->{
                    // Resetting the mode keeps pull-down available after a failure.
                    rv.onRefreshComplete();
                    rv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                });
    }
    @Override
    protected int initView() {
        return R.layout.act_notify_list;
    }

    @Override
    public void onClick(View v) {

    }
}
