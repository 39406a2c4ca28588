/*
 * Fragment version of BasePullActivity, suited to pager pages. onCreateView builds the base view,
 * gets the PullEntity and routes pull events through a PullToRefreshHandler to pullFromStart and
 * pullFromBottom. A posted runnable marks the views ready. The automatic first pull needs the
 * fragment to be visible, prepared and not yet shown, and setUserVisibleHint re-checks this
 * whenever the page becomes visible.
 */
package com.peldevio.safetymanagement.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevio.safetymanagement.utils.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Fragment
 */
public abstract class BasePullFragment extends BaseFragment implements View.OnClickListener,PullToRefreshListener {

    protected PullEntity mPullEntity;
    private PullToRefreshHandler mPullToRefreshHandler;

    protected boolean isVisible = true;//是否可见的标志
    protected boolean isPrepared = false; //控件是否初始化完成的标志
    protected boolean isFirstShow = true;//是否是第一次展示的标志

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class has already run setContentView and findViewById, so initPullToRefresh can
        // look up views in this root.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 查找下拉刷新
        mPullEntity = initPullToRefresh(view);
        // 添加下拉刷新事件
        setPullToRefresh(mPullEntity);
        // Deferred until the view is attached and onCreateView has returned. If a visibility hint
        // came earlier, this is the call that starts the first pull.
        view.post(new Runnable() {
            @Override
            public void run() {
                //控件初始化完成
                isPrepared = true;
                //这个时候去判断是否需要首次拉去
                lazyLoad();
            }
        });
        return view;
    }

    private void setPullToRefresh(PullEntity pullEntity) {
        mPullToRefreshHandler = new PullToRefreshHandler(this);
        pullEntity.getPullView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                mPullToRefreshHandler.sendEmptyMessage(PullToRefreshHandler.MSG_PULL_FROM_START);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                mPullToRefreshHandler.sendEmptyMessage(PullToRefreshHandler.MSG_PULL_FROM_BOTTOM);
            }
        });
        pullEntity.getPullView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    //初始化下拉刷新
    public abstract PullEntity initPullToRefresh(View view);

    /**
     * 下拉刷新的时候执行回调方法
     */
    public abstract void pullFromStart();

    /**
     * 上拉加载时候执行回调
     */
    public abstract void pullFromBottom();

    @Override
    public void onDestroyView() {
        // Cleared in onDestroyView because a recreated view builds a new handler in onCreateView.
        // isFirstShow is not reset, so a recreated view gets no second automatic pull.
        mPullToRefreshHandler.removeCallbacksAndMessages(null);
        mPullToRefreshHandler.onDestroy();
        super.onDestroyView();
    }

    /**
     * viewpager滑动时候调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager calls this with false for off-screen pages. It may arrive before onCreateView,
        // while isPrepared is still false and lazyLoad does nothing.
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("BaseFragment", "Fragment " + this + "\n" + " vis " + isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            // 判断是否需要首次拉刷
            lazyLoad();
        } else {
            isVisible = false;
        }
    }


    private void lazyLoad() {
        // isVisible starts true, so a fragment never given a visibility hint still gets its first
        // pull, only once, when its pull entity was built with firstNeedRefresh.
        if (isVisible && isPrepared && isFirstShow && mPullEntity.isFirstNeedRefresh()) {
            //标志第一次展示完成
            isFirstShow = false;
            // 延迟200ms后首次拉取
            mPullToRefreshHandler.sendEmptyMessageDelayed(PullToRefreshHandler.MSG_FIRST_INIT_PULL, 200);
        }
    }

    @Override
    public void firstPull() {
        // Forces pull-down mode before setRefreshing, so the refresh listener's pull-down callback
        // runs and leads to pullFromStart.
        mPullEntity.getPullView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullEntity.getPullView().setRefreshing();
    }
}
