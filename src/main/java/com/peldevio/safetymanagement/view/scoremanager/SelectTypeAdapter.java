/*
 * List adapter for the search-type popup. Each row shows a SelectType's name, and the fragment
 * attaches the click listener that maps the clicked position back to that type.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerOneAdapter;
import com.peldevio.safetymanagement.adapter.CommonRecyclerViewHolder;

import java.util.List;

public class SelectTypeAdapter extends CommonRecyclerOneAdapter<SelectType, SelectTypeAdapter.ContentHolder> {

    public SelectTypeAdapter(Context context, List<SelectType> dataList) {
        super(context, dataList, R.layout.recycler_item_select_type_item);
    }

    @Override
    public void initContentView(ContentHolder holder, int position, SelectType type) {
        // Only the name is displayed. The numeric type is read from the list by position in the
        // fragment's click handler.
        holder.tvTitle.setText(type.getName());
    }

    @Override
    protected ContentHolder getContentHolder(View itemView) {
        return new ContentHolder(itemView);
    }

    public class ContentHolder extends CommonRecyclerViewHolder {

        private TextView tvTitle;

        public ContentHolder(View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
