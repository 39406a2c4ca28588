/*
 * ListView adapter with a fixed row layout holding a title, text, date, a start icon and an end
 * arrow. It finds those views once per inflated row, keeps them in a ViewHolder stored in the
 * row's tag, and reuses them when a row is recycled. Subclasses fill each row through bindData.
 */
package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailInfoAdapter<T> extends BaseAdapter {
    /**
     * The empty initial list is always replaced by the constructor argument, which is kept by
     * reference.
     */
    private List<T> mDataList = new ArrayList<>();
    private LayoutInflater mInflater;

    public DetailInfoAdapter(Context context, List<T> data) {
        mDataList = data;
        mInflater = LayoutInflater.from(context);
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
        // Every row reports id 0.
        return 0;
    }

    /**
     * An inner class, so instances belong to this adapter.
     */
    public class ViewHolder {
        public TextView tvTitle;
        public TextView tvText;
        public TextView tvDate;
        public ImageView ivIcon;  //左图标
        public ImageView ivArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_detail_item,
                    parent,
                    false);

            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id
                    .detail_item_title);
            holder.tvText = convertView.findViewById(R.id
                    .detail_item_text);
            holder.tvDate = convertView.findViewById(R.id
                    .detail_item_date);
            holder.ivIcon = convertView.findViewById(R.id
                    .detail_icon_start);
            holder.ivArrow = convertView.findViewById(R.id
                    .detail_icon_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled rows, so bindData must set every view it uses.
        bindData(holder, mDataList.get(position));

        return convertView;
    }

    public abstract void bindData(ViewHolder viewHolder, T data);
}
