/*
 * Activity base that connects a pull-to-refresh view to the subclass. onViewSetFinished gets the
 * PullEntity from initPullToRefresh. It routes pull-down and pull-up events through a
 * PullToRefreshHandler to pullFromStart and pullFromBottom, and once the posted runnable runs it
 * may schedule one automatic first pull.
 */
package com.peldevio.safetymanagement.base;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BasePullActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListener {

    protected PullEntity mPullEntity;
    private PullToRefreshHandler mPullToRefreshHandler;

    protected boolean isVisible = true;//是否可见的标志
    protected boolean isPrepared = false; //控件是否初始化完成的标志
    protected boolean isFirstShow = true;//是否是第一次展示的标志

    @Override
    public void onViewSetFinished(View view) {
        super.onViewSetFinished(view);
        // 查找下拉刷新
        mPullEntity = initPullToRefresh(view);
        // 添加下拉刷新事件
        setPullToRefresh(mPullEntity);
        // Posting defers readiness until after onCreate returns and the view is attached, so the
        // first pull never starts mid-setup.
        view.post(new Runnable() {
            @Override
            public void run() {
                //控件初始化完成
                isPrepared = true;
                //这个时候去判断是否需要首次拉去
                lazyLoad();
            }
        });
    }

    /**
     * Events go through the handler instead of calling the subclass directly, so onDestroy can
     * drop anything still queued.
     */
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
        // Only pull-down is enabled at first; a subclass must change the mode to allow pull-up
        // loading.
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
    public void onDestroy() {
        // Assumes initPullToRefresh returned an entity, since the handler is created only in
        // setPullToRefresh.
        mPullToRefreshHandler.removeCallbacksAndMessages(null);
        mPullToRefreshHandler.onDestroy();
        super.onDestroy();
    }

    private void lazyLoad() {
        // isFirstShow limits the automatic first pull to once per instance, and only a pull entity
        // built with firstNeedRefresh gets it.
        if (isVisible && isPrepared && isFirstShow && mPullEntity.isFirstNeedRefresh()) {
            //标志第一次展示完成
            isFirstShow = false;
            // 延迟200ms后首次拉取
            mPullToRefreshHandler.sendEmptyMessageDelayed(PullToRefreshHandler.MSG_FIRST_INIT_PULL, 200);
        }
    }

    @Override
    public void firstPull() {
        // setRefreshing shows the header and, through the listener set above, leads to
        // pullFromStart, so the first load reuses the refresh path.
        mPullEntity.getPullView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullEntity.getPullView().setRefreshing();
    }
}
