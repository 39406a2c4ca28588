/*
 * Adapts the pull-to-refresh base to a vertical NestedScrollView. The base calls the two readiness
 * checks to decide whether a pull at the top or the bottom may start a refresh.
 */
package com.peldevio.safetymanagement.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import com.peldevio.safetymanagement.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshNestedScrollView extends PullToRefreshBase<NestedScrollView> {
	public PullToRefreshNestedScrollView(Context context) {
		super(context);
	}

	public PullToRefreshNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshNestedScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshNestedScrollView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	public NestedScrollView getView() {
		return mRefreshableView;
	}

	@Override
	protected NestedScrollView createRefreshableView(Context context, AttributeSet attrs) {
		NestedScrollView scrollView = new NestedScrollView(context, attrs);
		// Gives the inner scroll view a fixed id.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// Child height minus this view's height is the furthest scroll. For example, a 1500px
			// child in a 600px view is ready once scrollY reaches 900.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child, a pull from the bottom never starts.
		return false;
	}
}
