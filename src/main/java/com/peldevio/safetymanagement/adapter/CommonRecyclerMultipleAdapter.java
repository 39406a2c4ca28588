/*
 * RecyclerView adapter for several row layouts. The subclass's getItemViewType result indexes
 * straight into the constructor's resIds, so types must run from 0 to resIds.length - 1.
 * onCreateViewHolder inflates that layout and asks getContentViewHolder for a holder.
 * onBindViewHolder fills the holder through initContentView and, when listeners are set, attaches
 * handlers that report the view, the holder's current position and its type.
 */
package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerMultipleAdapter<T>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private int[] mResIds;
	private List<T> mDataList;

	private LayoutInflater mLayoutInflater;

	private OnItemClickListener mItemClickListener;
	private OnLongClickListener mLongClickListener;

	public CommonRecyclerMultipleAdapter(Context context, List<T> dataList,
			int... resIds) {
		// A null or empty id array is rejected at once rather than failing later in
		// onCreateViewHolder.
		if (resIds == null || resIds.length < 1) {
			throw new IllegalArgumentException("must have at lest one resId");
		}
		mDataList = dataList;
		mResIds = resIds;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnLongClickListener(OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// With resIds {a, b}, viewType 1 inflates b, while viewType 2 would be out of bounds.
		View resView = mLayoutInflater.inflate(mResIds[viewType], parent,
				false);
		return getContentViewHolder(viewType, resView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		final CommonRecyclerViewHolder contentHolder =
				(CommonRecyclerViewHolder) holder;

		initContentView(contentHolder, position, mDataList.get(position));
		// Handlers are attached only while a listener is set, so a listener set later reaches rows
		// bound after that.
		if (mItemClickListener != null) {
			contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time, so the reported position follows
					// moves since the row was bound.
					mItemClickListener.onItemClick(v,
							contentHolder.getAdapterPosition(),
							getItemViewType(contentHolder.getAdapterPosition()));
				}
			});
		}
		if (mLongClickListener != null) {
			contentHolder.itemView.setOnLongClickListener(new View
					.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return mLongClickListener.onLongClick(v,
							contentHolder.getAdapterPosition(),
							getItemViewType(contentHolder.getAdapterPosition()));
				}
			});
		}

	}

	@Override
	public abstract int getItemViewType(int position);

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	public List<T> getDataList() {
		return mDataList;
	}

	public abstract void initContentView(CommonRecyclerViewHolder viewHolder,
			int position, T content);

	protected abstract CommonRecyclerViewHolder getContentViewHolder(
			int viewType, View resView);

	public interface OnLongClickListener {
		boolean onLongClick(View view, int position,int type);
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position,int type);
	}
}
