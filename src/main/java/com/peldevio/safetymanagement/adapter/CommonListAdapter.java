/*
 * Base ListView adapter. It inflates mResId only for rows without a recycled view, stores the
 * holder made by the subclass's getViewHolder in the view tag, and reuses it when the row is
 * recycled. initContentView then fills the holder for each position. The list is kept by
 * reference, so edits to it appear after notifyDataSetChanged.
 */
package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter封装
 */
public abstract class CommonListAdapter<T, V extends CommonListViewHolder> extends BaseAdapter {
	private int mResId;
	private Context mContext;
	private List<T> mDataList;

	public CommonListAdapter(int resId, Context context, List<T> data) {
		mResId = resId;
		mContext = context;
		mDataList = data;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not item identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		V holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, mResId, null);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Unchecked cast; the tag is always a holder from getViewHolder set above.
			holder = (V) convertView.getTag();
		}

		initContentView(holder, position, mDataList.get(position));
		return convertView;
	}

	public abstract V getViewHolder(View convertView);

	public abstract void initContentView(V viewHolder, int position, T item);
}
