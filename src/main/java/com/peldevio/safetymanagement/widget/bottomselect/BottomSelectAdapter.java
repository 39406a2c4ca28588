/*
 * Supplies the rows of a bottom selection list: the constructor hands the row layout, context and
 * SelectData list to CommonListAdapter, getViewHolder wraps a row view in a ContentHolder, and
 * initContentView writes the entry's title into that holder.
 */
package com.peldevio.safetymanagement.widget.bottomselect;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonListAdapter;
import com.peldevio.safetymanagement.adapter.CommonListViewHolder;

import java.util.List;

public class BottomSelectAdapter extends CommonListAdapter<SelectData, BottomSelectAdapter.ContentHolder> {

    public BottomSelectAdapter(Context context, List<SelectData> list) {
        super(R.layout.list_item_bottom_select, context, list);
    }

    @Override
    public ContentHolder getViewHolder(View convertView) {
        return new ContentHolder(convertView);
    }

    @Override
    public void initContentView(ContentHolder holder, int position, SelectData data) {
        holder.tvTitle.setText(data.getTitle());
    }

    /**
     * Finds the title TextView once per row view, so initContentView can set its text without
     * searching the row again.
     */
    public class ContentHolder extends CommonListViewHolder {
        private TextView tvTitle;

        public ContentHolder(View convertView) {
            super(convertView);
            tvTitle = convertView.findViewById(R.id.tv_title);
        }
    }
}
