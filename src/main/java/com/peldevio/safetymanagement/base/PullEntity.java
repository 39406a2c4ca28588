/*
 * Pairs a pull-to-refresh view with whether the base activity or fragment should refresh it
 * automatically on first show; both values are fixed at construction.
 */
package com.peldevio.safetymanagement.base;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullEntity {
    // 下拉刷新控件
    private PullToRefreshBase pullView;
    // 是否需要首次拉刷
    private boolean firstNeedRefresh;

    public PullEntity(PullToRefreshBase pullView,boolean firstNeedRefresh){
        this.pullView = pullView;
        this.firstNeedRefresh = firstNeedRefresh;
    }

    public PullToRefreshBase getPullView() {
        return pullView;
    }

    public boolean isFirstNeedRefresh() {
        return firstNeedRefresh;
    }
}
