/*
 * Renders the shared flattened list in two row kinds: head rows (view type 0) with a title and an
 * expand arrow, and sub rows (view type 1) with a title only. getItemViewType reads isHead from
 * the current list, getContentViewHolder builds the matching holder for that type, and
 * initContentView casts the holder back using the same type. Because the type is taken from the
 * live list, rows the presenter inserts or removes on expand and collapse get the right holder.
 */
package com.peldevio.safetymanagement.view.listselect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerMultipleAdapter;
import com.peldevio.safetymanagement.adapter.CommonRecyclerViewHolder;

import java.util.List;

public class ListSelectAdapter extends CommonRecyclerMultipleAdapter<SelectItem> {

    public ListSelectAdapter(Context context, List<SelectItem> dataList) {
        // The head row layout is given first and the sub row layout second, in the same order as
        // view types 0 and 1.
        super(context, dataList, R.layout.recycler_item_list_select, R.layout.recycler_item_list_select_sub);
    }

    @Override
    public void initContentView(CommonRecyclerViewHolder holder, int position, SelectItem item) {
        // The cast is safe only because the type is computed the same way as in
        // getContentViewHolder; tree_ex is shown when expanded and tree_ec when collapsed.
        if (getItemViewType(position) == 0) {
            HeadContentHolder contentHolder = (HeadContentHolder) holder;
            contentHolder.tvTitle.setText(item.getTitle());
            contentHolder.ivArrow.setImageResource(item.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
        } else {
            SubContentHolder contentHolder = (SubContentHolder) holder;
            contentHolder.tvTitle.setText(item.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the live list, so after an expand inserts sub rows their positions
        // report type 1.
        if (getDataList().get(position).isHead()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected CommonRecyclerViewHolder getContentViewHolder(int viewType, View itemView) {
        if (viewType == 0) {
            return new HeadContentHolder(itemView);
        } else {
            return new SubContentHolder(itemView);
        }
    }

    public class HeadContentHolder extends CommonRecyclerViewHolder {

        private TextView tvTitle;
        private ImageView ivArrow;

        public HeadContentHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivArrow = itemView.findViewById(R.id.iv_right_arrow);
        }
    }

    public class SubContentHolder extends CommonRecyclerViewHolder {

        private TextView tvTitle;

        public SubContentHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

}
