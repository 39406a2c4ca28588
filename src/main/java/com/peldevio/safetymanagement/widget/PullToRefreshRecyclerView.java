/*
 * Adapts the pull-to-refresh base to a vertical RecyclerView. The readiness checks use adapter
 * positions and child views rather than scrollY to tell whether the list sits at its first or last
 * item.
 */
package com.peldevio.safetymanagement.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * This is simple RecyclerView wrapper. All API provided by classes {@link PullToRefreshRecyclerView} and {@link
 * PullToRefreshBase}
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshRecyclerView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	public RecyclerView getView() {
		return mRefreshableView;
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return new RecyclerView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible();
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isFirstItemVisible();
	}

	private boolean isFirstItemVisible() {
		RecyclerView.Adapter adapter = getRefreshableView().getAdapter();

		// With no adapter or no items, the list counts as at its top, so a pull from the top is
		// allowed.
		if (null == adapter || adapter.getItemCount() == 0) {
			return true;
		} else {
			/**
			 * This check should really just be: mRecyclerView.getScrollY() ==
			 * 0, but as per the JavaDoc, scrollY() could misbehave with custom
			 * Views. This replacement should be close enough
			 * 
			 * @see android.view.View#getScrollY()
			 */
			if (getFirstVisiblePosition() == 0) {
				/**
				 * 第一个可见元素的top < 父容器的top 不可见
				 */
				final View firstVisibleChild = mRefreshableView.getChildAt(0);
				// Ready only when the first child's top is not above the RecyclerView's top, that
				// is, when item 0 is fully in view at the top.
				return firstVisibleChild.getTop() >= mRefreshableView.getTop();
			}
		}

		return false;
	}

	private int getFirstVisiblePosition() {
		final View firstVisibleChild = mRefreshableView.getChildAt(0);
		// Returns -1 when no child is attached, which makes the top check fail.
		return firstVisibleChild != null ? mRefreshableView.getChildAdapterPosition(firstVisibleChild) : -1;
	}

	private boolean isLastItemVisible() {
		final RecyclerView.Adapter adapter = mRefreshableView.getAdapter();

		if (null == adapter) {
			return false;
		}
		// An empty adapter gives -1 here.
		int lastItemPosition = adapter.getItemCount() - 1;
		final int lastVisiblePosition;
		RecyclerView.LayoutManager lm = mRefreshableView.getLayoutManager();
		// Only LinearLayoutManager and its subclasses give a last visible position. Any other
		// manager disables pulling from the bottom.
		if (lm instanceof LinearLayoutManager) {
			LinearLayoutManager llm = (LinearLayoutManager) lm;
			lastVisiblePosition = llm.findLastVisibleItemPosition();
		} else {
			// 如果不是LinearLayoutManager，判定会不准，最保险的办法是返回false，这样将不会上拉加载
			return false;
		}
		if (lastVisiblePosition >= lastItemPosition) {
			// getChildAt indexes attached children, not adapter positions. For example, if
			// positions 12 to 19 are visible, position 19 is child 7.
			int lastVisibleChildIndex = lastVisiblePosition - (lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm)
					.findFirstVisibleItemPosition() : 0);
			final View lastVisibleChild = mRefreshableView.getChildAt(lastVisibleChildIndex);

			// The last item counts only when its bottom does not pass the RecyclerView's bottom.
			if (lastVisibleChild != null) {
				/**
				 * 最后一个可见元素的bottom > 父容器的bottom 不可见
				 */
				return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
			}
		}

		// Also reached when the last adapter item is not yet visible.
		return false;
	}
}
