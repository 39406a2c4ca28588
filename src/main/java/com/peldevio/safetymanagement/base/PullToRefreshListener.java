package com.peldevio.safetymanagement.base;

/**
 * Callbacks that PullToRefreshHandler invokes for the first automatic pull, pull-down refresh and
 * pull-up load.
 */
public interface PullToRefreshListener {

    //首次开始拉刷的回调方法
    void firstPull();

    //下拉刷新的回调接口
    void pullFromStart();

    //上拉加载的回调接口
    void pullFromBottom();
}
