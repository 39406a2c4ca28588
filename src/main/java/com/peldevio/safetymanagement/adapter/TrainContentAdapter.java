package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;

import java.util.List;

/**
 * Rows of a training record's content: a title and a body text. The caller fills the row in
 * bindData. The list is kept by reference.
 */
public abstract class TrainContentAdapter<T> extends CommonListAdapter<T, TrainContentAdapter.ViewHolder> {

    public TrainContentAdapter(Context context, List<T> dataList) {
        super(R.layout.item_train_content, context, dataList);
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    public void initContentView(ViewHolder holder, int position, T item) {
        bindData(holder, item);
    }

    public abstract void bindData(ViewHolder holder, T item);

    public static class ViewHolder extends CommonListViewHolder {
        public TextView tvTitle;
        public TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_train_content_title);
            tvText = itemView.findViewById(R.id.tv_train_content_text);
        }
    }
}
