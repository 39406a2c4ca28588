/*
 * Turns pull events into messages on the thread that creates it. Each message code is dispatched
 * to the matching PullToRefreshListener callback. onDestroy detaches the listener so messages that
 * arrive later are ignored.
 */
package com.peldevio.safetymanagement.base;

import android.os.Handler;
import android.os.Message;

public class PullToRefreshHandler extends Handler {

    /**
     * The three codes are distinct; handleMessage ignores any other code.
     */
    public static final int MSG_FIRST_INIT_PULL = 0x64;  //首次进入的获取操作

    public static final int MSG_PULL_FROM_START = 0x65;  //下拉刷新

    public static final int MSG_PULL_FROM_BOTTOM = 0x66; //上拉加载

    private PullToRefreshListener mPullToRefreshListener;

    /**
     * Uses the creating thread's Looper, so it must be built on a thread that has one, such as the
     * UI thread.
     */
    public PullToRefreshHandler(PullToRefreshListener listener) {
        mPullToRefreshListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // After onDestroy the listener is null, so messages still queued are dropped.
        if (mPullToRefreshListener != null) {
            if (msg.what == MSG_PULL_FROM_START) {
                //下拉刷新的数据
                mPullToRefreshListener.pullFromStart();
            } else if (msg.what == MSG_PULL_FROM_BOTTOM) {
                mPullToRefreshListener.pullFromBottom();
            } else if (msg.what == MSG_FIRST_INIT_PULL) {
                mPullToRefreshListener.firstPull();
            }
        }
    }

    //销毁
    public void onDestroy() {
        mPullToRefreshListener = null;
    }
}
