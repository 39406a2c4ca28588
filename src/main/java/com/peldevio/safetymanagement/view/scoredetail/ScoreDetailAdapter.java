/*
 * Binds the score detail list: one header row built from the shared DetailHead and one row per
 * ScoreDetail, each using its own layout passed to the base adapter. The header shows the person's
 * fields, the current score and the search dates. Its clickable views all route through this
 * adapter's onClick to a single OnHeadViewClickListener, which the activity sets and which tells
 * the views apart by id.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerOneWithHeadAdapter;
import com.peldevio.safetymanagement.adapter.CommonRecyclerViewHolder;
import com.peldevio.safetymanagement.widget.CommonItemView;

import java.util.List;

public class ScoreDetailAdapter extends CommonRecyclerOneWithHeadAdapter<ScoreDetail, ScoreDetailAdapter.ContentHolder, DetailHead, ScoreDetailAdapter.HeadHolder>
        implements View.OnClickListener {

    /**
     * Null until set; header clicks that arrive before then are dropped.
     */
    private OnHeadViewClickListener mOnHeadViewClickListener;

    public ScoreDetailAdapter(Context context, List<ScoreDetail> dataList, DetailHead headData) {
        super(context, dataList, R.layout.recycler_item_score_detail, headData, R.layout.recycler_item_score_head);
    }

    public void setOnHeadViewClickListener(OnHeadViewClickListener onHeadViewClickListener) {
        mOnHeadViewClickListener = onHeadViewClickListener;
    }

    @Override
    public void initHeadView(HeadHolder holder, DetailHead headData) {
        holder.cvName.setRightText(headData.getStdName());
        holder.cvIdentify.setRightText(headData.getStdIdentify());
        holder.cvDept.setRightText(headData.getDeptName());
        holder.cvRole.setRightText(headData.getStdRole());
        // An empty score shows the "none" label instead of a number; otherwise the points suffix
        // is appended, so "85" shows as "85分".
        holder.cvScore.setRightText(TextUtils.isEmpty(headData.getScore()) ? "无" : headData.getScore() + "分");
        String startDate = headData.getRemoteSearchStart();
        // With no start date, prompt text is shown instead; the end date below works the same way.
        holder.tvSearchTimeStart.setText(TextUtils.isEmpty(startDate) ? "选择开始时间" : startDate);
        String endDate = headData.getRemoteSearchEnd();
        holder.tvSearchTimeEnd.setText(TextUtils.isEmpty(endDate) ? "选择结束时间" : endDate);
        // The adapter is the click listener for all four header views, so rebinding the header
        // only reassigns the same listener.
        holder.cvDept.setOnClickListener(this);
        holder.tvScoreAdd.setOnClickListener(this);
        holder.llSearchTimeStart.setOnClickListener(this);
        holder.llSearchTimeEnd.setOnClickListener(this);
    }

    @Override
    public void initContentView(ContentHolder holder, int pos, ScoreDetail data) {
        holder.tvContent.setText(data.getContent());
        // isBreak chooses the label, violation count versus compliance count, and breakTime
        // supplies the number with a count suffix, so 3 shows as "3次".
        String breakTitle = data.isBreak() ? "违反次数：" : "遵守次数：";
        holder.tvBreakTitle.setText(breakTitle);
        holder.tvBreakNum.setText(data.getBreakTime() + "次");
        holder.tvScoreNum.setText(data.getScore() + "分");
        holder.tvTime.setText(data.getRecordTime());
    }

    @Override
    public void onClick(View v) {
        if (mOnHeadViewClickListener != null) {
            mOnHeadViewClickListener.onHeadViewClick(v);
        }
    }

    /**
     * Implemented by the activity; v is the clicked header view, so the implementer switches on
     * v.getId().
     */
    public interface OnHeadViewClickListener {
        void onHeadViewClick(View v);
    }

    @Override
    protected ContentHolder getContentHolder(View view) {
        return new ContentHolder(view);
    }

    @Override
    protected HeadHolder getHeadHolder(View view) {
        return new HeadHolder(view);
    }

    public class ContentHolder extends CommonRecyclerViewHolder {

        private TextView tvContent;
        private TextView tvBreakTitle;
        private TextView tvBreakNum;
        private TextView tvScoreNum;
        private TextView tvTime;

        public ContentHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvBreakTitle = itemView.findViewById(R.id.tv_break_title);
            tvBreakNum = itemView.findViewById(R.id.tv_break_num);
            tvScoreNum = itemView.findViewById(R.id.tv_score_num);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * The two time text views are looked up inside their own containers, which are the views that
     * receive the clicks.
     */
    public class HeadHolder extends CommonRecyclerViewHolder {

        private CommonItemView cvName;
        private CommonItemView cvIdentify;
        private CommonItemView cvDept;
        private CommonItemView cvRole;
        private CommonItemView cvScore;
        private TextView tvScoreAdd;
        private LinearLayout llSearchTimeStart;
        private LinearLayout llSearchTimeEnd;
        private TextView tvSearchTimeStart;
        private TextView tvSearchTimeEnd;

        public HeadHolder(View itemView) {
            super(itemView);
            cvName = itemView.findViewById(R.id.cv_name);
            cvIdentify = itemView.findViewById(R.id.cv_identify);
            cvDept = itemView.findViewById(R.id.cv_dept);
            cvRole = itemView.findViewById(R.id.cv_role);
            cvScore = itemView.findViewById(R.id.cv_score);
            tvScoreAdd = itemView.findViewById(R.id.tv_score_add);
            llSearchTimeStart = itemView.findViewById(R.id.ll_search_start);
            llSearchTimeEnd = itemView.findViewById(R.id.ll_search_end);
            tvSearchTimeStart = llSearchTimeStart.findViewById(R.id.tv_search_start);
            tvSearchTimeEnd = llSearchTimeEnd.findViewById(R.id.tv_search_end);
        }
    }
}
