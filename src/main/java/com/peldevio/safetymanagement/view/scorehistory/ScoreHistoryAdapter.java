/*
 * Binds score history to a list with one header row followed by a detail row per record. The
 * header shows the current search start and end text, or a prompt when either is empty, and sends
 * taps on its two date containers to a single OnHeadViewClickListener. Each detail row shows
 * department, role, work period and score.
 */
package com.peldevio.safetymanagement.view.scorehistory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerOneWithHeadAdapter;
import com.peldevio.safetymanagement.adapter.CommonRecyclerViewHolder;

import java.util.List;

public class ScoreHistoryAdapter extends CommonRecyclerOneWithHeadAdapter<ScoreHistory, ScoreHistoryAdapter.ContentHolder, HistoryHead, ScoreHistoryAdapter.HeadHolder> implements View.OnClickListener {

    private OnHeadViewClickListener mOnHeadViewClickListener;

    public ScoreHistoryAdapter(Context context, List<ScoreHistory> list, HistoryHead mHeadData) {
        super(context, list, R.layout.recycler_item_history_detail, mHeadData, R.layout.recycler_item_history_head);
    }

    public void setOnHeadViewClickListener(OnHeadViewClickListener onHeadViewClickListener) {
        this.mOnHeadViewClickListener = onHeadViewClickListener;
    }

    @Override
    public void initHeadView(HeadHolder holder, HistoryHead headData) {
        // Null or empty text falls back to a prompt, so an unset end shows the choose-end-time
        // placeholder instead of a blank.
        String searchStart = headData.getRemoteSearchStart();
        holder.tvSearchTimeStart.setText(TextUtils.isEmpty(searchStart) ? "选择开始时间" : searchStart);
        String searchEnd = headData.getRemoteSearchEnd();
        holder.tvSearchTimeEnd.setText(TextUtils.isEmpty(searchEnd) ? "选择结束时间" : searchEnd);

        // Click handlers are attached only when a listener was registered before binding, because
        // onClick calls it without a null check; a listener set later takes effect at the next
        // bind.
        if (mOnHeadViewClickListener != null) {
            holder.llSearchTimeStart.setOnClickListener(this);
            holder.llSearchTimeEnd.setOnClickListener(this);
        }
    }

    @Override
    public void initContentView(ContentHolder holder, int position, ScoreHistory contentData) {
        holder.tvDeptName.setText(contentData.getDeptName());
        holder.tvRole.setText(contentData.getRole());
        // Start and end are joined with " - "; a null part prints as the text null.
        holder.tvWorkTime.setText(contentData.getWorkStartTime() + " - " + contentData.getWorkEndTime());
        // A null or empty score shows the no-score text; otherwise the points unit is appended to
        // the value, so 85 is shown with the suffix after it.
        holder.tvScore.setText(TextUtils.isEmpty(contentData.getScore()) ? "无" : contentData.getScore() + "分");
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped container view unchanged; the receiver tells start from end by its
        // id.
        mOnHeadViewClickListener.onHeadViewClick(v);
    }

    @Override
    protected ContentHolder getContentHolder(View contentView) {
        return new ContentHolder(contentView);
    }

    @Override
    protected HeadHolder getHeadHolder(View headView) {
        return new HeadHolder(headView);
    }

    public class ContentHolder extends CommonRecyclerViewHolder {

        private TextView tvDeptName;
        private TextView tvRole;
        private TextView tvWorkTime;
        private TextView tvScore;

        public ContentHolder(View itemView) {
            super(itemView);
            tvDeptName = itemView.findViewById(R.id.tv_dept);
            tvRole = itemView.findViewById(R.id.tv_role);
            tvWorkTime = itemView.findViewById(R.id.tv_work_time);
            tvScore = itemView.findViewById(R.id.tv_score);

        }
    }

    public class HeadHolder extends CommonRecyclerViewHolder {
        private LinearLayout llSearchTimeStart;
        private LinearLayout llSearchTimeEnd;
        private TextView tvSearchTimeStart;
        private TextView tvSearchTimeEnd;

        public HeadHolder(View itemView) {
            super(itemView);
            llSearchTimeStart = itemView.findViewById(R.id.ll_search_start);
            llSearchTimeEnd = itemView.findViewById(R.id.ll_search_end);
            // The text views are looked up inside their own containers, so each must sit within
            // the matching LinearLayout of the head layout.
            tvSearchTimeStart = llSearchTimeStart.findViewById(R.id.tv_search_start);
            tvSearchTimeEnd = llSearchTimeEnd.findViewById(R.id.tv_search_end);
        }
    }

    /**
     * Implemented by the screen that owns the date pickers.
     */
    public interface OnHeadViewClickListener {
        void onHeadViewClick(View view);
    }
}
