package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.model.Dept;

import java.util.List;

/**
 * Shows the flattened department tree the caller keeps: each row is indented by its level, and a
 * department with children shows an expanded or collapsed mark. Taps and long presses on the list
 * are handed to the listeners with the row's department; the caller changes the list itself.
 */
public class NodeTreeAdapter extends CommonListAdapter<Dept, NodeTreeAdapter.ViewHolder> {

    /**
     * Indentation per tree level, in dp.
     */
    private static final int LEVEL_INDENT_DP = 20;

    private List<Dept> mDeptList;
    private int mIndentPx;
    private OnTreeItemClickListener mOnTreeItemClickListener;
    private OnTreeItemLongClickListener mOnTreeItemLongClickListener;

    public interface OnTreeItemClickListener {
        void onClick(Dept selectModel, int position);
    }

    public interface OnTreeItemLongClickListener {
        boolean onLongClick(Dept model, int position);
    }

    public NodeTreeAdapter(Context context, ListView listView, List<Dept> deptList) {
        super(R.layout.item_node_tree, context, deptList);
        mDeptList = deptList;
        mIndentPx = (int) (LEVEL_INDENT_DP * context.getResources().getDisplayMetrics().density);
        // The list has no header views, so the position indexes the department list directly.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnTreeItemClickListener != null) {
                mOnTreeItemClickListener.onClick(mDeptList.get(position), position);
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) ->
                mOnTreeItemLongClickListener != null
                        && mOnTreeItemLongClickListener.onLongClick(mDeptList.get(position), position));
    }

    public void setOnTreeItemClickListener(OnTreeItemClickListener listener) {
        mOnTreeItemClickListener = listener;
    }

    public void setOnTreeItemLongClickListener(OnTreeItemLongClickListener listener) {
        mOnTreeItemLongClickListener = listener;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    public void initContentView(ViewHolder holder, int position, Dept dept) {
        View convertView = holder.itemView;
        // Top-level departments have level 0.
        convertView.setPadding(Math.max(dept.getLevel(), 0) * mIndentPx, convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        if (dept.hasChild()) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(dept.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
        } else {
            // Leaves keep the mark's room, so names of one level line up.
            holder.ivIcon.setVisibility(View.INVISIBLE);
        }
        holder.tvName.setText(dept.getName());
    }

    static class ViewHolder extends CommonListViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_node_tree_icon);
            tvName = itemView.findViewById(R.id.tv_node_tree_name);
        }
    }
}
