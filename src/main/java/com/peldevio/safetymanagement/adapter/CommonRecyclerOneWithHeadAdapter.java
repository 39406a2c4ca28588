/*
 * RecyclerView adapter with one head row at position 0, followed by rows from the data list. Every
 * content position is shifted by HEAD_COUNT: adapter position 3 shows list index 2.
 * getItemViewType decides both which layout onCreateViewHolder inflates and which branch
 * onBindViewHolder takes. Head rows go to initHeadView with the current head entity, and content
 * rows go to initContentView. Content click listeners receive the list index, not the adapter
 * position.
 */
package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerOneWithHeadAdapter<T, V extends
        CommonRecyclerViewHolder, O, H extends
        CommonRecyclerViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEAD_COUNT = 1;
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_CONTENT = 2;
    private int mContentResId;
    private int mHeadResId;
    private List<T> mDataList;
    /**
     * Entity shown in the head row. Replacing it does not refresh the view; call
     * notifyHeadDataChange afterwards.
     */
    private O mHeadEntity;

    private LayoutInflater mLayoutInflater;

    private OnContentItemClickListener mItemClickListener;
    private OnContentLongClickListener mLongClickListener;

    public CommonRecyclerOneWithHeadAdapter(Context context, List<T>
            dataList,
                                            int contentResId, O headEntity,
                                            int headResId) {
        mDataList = dataList;
        mContentResId = contentResId;
        mHeadEntity = headEntity;
        mHeadResId = headResId;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setHeadEntity(O headEntity) {
        this.mHeadEntity = headEntity;
    }

    public void setOnItemClickListener(final OnContentItemClickListener
                                               listener) {
        mItemClickListener = listener;
    }

    public void setOnLongClickListener(OnContentLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == VIEW_TYPE_HEAD) {
            //head
            View resView = mLayoutInflater.inflate(mHeadResId, parent, false);
            return getHeadHolder(resView);
        } else {
            //content
            View resView = mLayoutInflater.inflate(mContentResId,
                    parent, false);
            return getContentHolder(resView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int
            position) {
        if (getItemViewType(position) == VIEW_TYPE_HEAD) {
            final H headHolder = (H) holder;
            initHeadView(headHolder, mHeadEntity);
        } else {
            final V contentHolder = (V) holder;
            // position is passed as the adapter position, while the item is taken at position - 1.
            initContentView(contentHolder, position, mDataList.get
                    (getContentIndex(position)));
            if (mItemClickListener != null) {
                contentHolder.itemView.setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the holder's current adapter position into a list index at
                        // click time.
                        mItemClickListener.onContentItemClick(v,
                                getContentIndex(contentHolder
                                        .getAdapterPosition()));
                    }
                });
            }
            if (mLongClickListener != null) {
                contentHolder.itemView.setOnLongClickListener(new View
                        .OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return mLongClickListener.onContentLongClick(v,
                                getContentIndex
                                        (contentHolder.getAdapterPosition()));
                    }
                });
            }
        }
    }

    /**
     * Rebinds only position 0, the head.
     */
    public void notifyHeadDataChange() {
        notifyItemChanged(0);
    }

    public void notifyContentDataChange() {
        // Rebinds every row, the head included.
        notifyDataSetChanged();
    }

    public boolean isHeadItem(int position) {
        return VIEW_TYPE_HEAD == getItemViewType(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEAD : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // One more than the list size, so an empty list still shows the head.
        return mDataList.size() + HEAD_COUNT;
    }

    protected abstract V getContentHolder(View resView);

    protected abstract H getHeadHolder(View resView);

    public abstract void initContentView(V viewHolder, int
            position,
                                         T content);

    public abstract void initHeadView(H viewHolder, O headEntity);

    /**
     * Subtracts the single head row: adapter position 1 maps to index 0, and position 0 would give
     * -1.
     */
    public int getContentIndex(int adapterPosition) {
        return adapterPosition - HEAD_COUNT;
    }

    public interface OnContentLongClickListener {
        boolean onContentLongClick(View view, int index);
    }

    public interface OnContentItemClickListener {
        void onContentItemClick(View view, int index);
    }
}
