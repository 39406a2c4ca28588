package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;

import java.util.List;

/**
 * Rows of a training record's content: a title and a body text. The caller fills the row in
 * bindData. The list is kept by reference.
 */
public abstract class TrainContentAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public TrainContentAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_train_content, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(holder, getItem(position));
        return convertView;
    }

    public abstract void bindData(ViewHolder holder, T item);

    public static class ViewHolder {
        public TextView tvTitle;
        public TextView tvText;

        public ViewHolder(View itemView) {
            tvTitle = (TextView) itemView.findViewById(R.id.tv_train_content_title);
            tvText = (TextView) itemView.findViewById(R.id.tv_train_content_text);
        }
    }
}
