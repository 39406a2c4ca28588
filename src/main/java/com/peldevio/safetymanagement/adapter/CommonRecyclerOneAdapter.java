/*
 * RecyclerView adapter with a single row layout. Every view type is 0, so onCreateViewHolder
 * always inflates mResId and wraps it with the subclass's getContentHolder. onBindViewHolder
 * passes the holder, position and item to initContentView. When listeners are set, the click and
 * long-click handlers report the holder itself rather than the clicked view, along with the
 * holder's current position and its view type.
 */
package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerOneAdapter<T, H extends
        CommonRecyclerViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mResId;
    private List<T> mDataList;

    private LayoutInflater mLayoutInflater;

    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mLongClickListener;

    public CommonRecyclerOneAdapter(Context context, List<T> dataList,
                                    int resId) {
        mDataList = dataList;
        mResId = resId;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View resView = mLayoutInflater.inflate(mResId, parent, false);
        return getContentHolder(resView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int
            position) {
        CommonRecyclerViewHolder viewHolder =
                (CommonRecyclerViewHolder) holder;
        // Unchecked cast; every holder here comes from getContentHolder, which returns H.
        final H contentHolder = (H) viewHolder;

        initContentView(contentHolder, position, mDataList.get(position));
        // Handlers are attached only while a listener is set, so set listeners before the rows are
        // bound.
        if (mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so it reflects moves since binding.
                    mItemClickListener.onItemClick(contentHolder,
                            contentHolder.getAdapterPosition(),
                            getItemViewType(contentHolder.getAdapterPosition()));
                }
            });
        }
        if (mLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View
                    .OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mLongClickListener.onLongClick(contentHolder,
                            contentHolder.getAdapterPosition(),
                            getItemViewType(contentHolder.getAdapterPosition()));
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A constant 0, so listeners always get viewType 0 unless a subclass overrides this.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    protected abstract H getContentHolder(View resView);

    public abstract void initContentView(H viewHolder,
                                         int position, T content);

    public interface OnLongClickListener {
        boolean onLongClick(RecyclerView.ViewHolder viewHolder, int position,
                            int viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int position,
                         int viewType);
    }
}
