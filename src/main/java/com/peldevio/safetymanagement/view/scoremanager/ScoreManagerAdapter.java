/*
 * Binds a list of ScorePerson rows together with a head row that serves as the empty-state item.
 * The constructor hands the base adapter both item layouts and the shared ListHead instance. The
 * presenter flips that flag and calls notifyDataSetChanged, and initHeadView then either stretches
 * the head to fill the list or collapses it. The content rows show each person's name, unit and
 * score, with fixed fallback texts when no unit or no role is set.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerOneWithHeadAdapter;
import com.peldevio.safetymanagement.adapter.CommonRecyclerViewHolder;

import java.util.List;

public class ScoreManagerAdapter extends CommonRecyclerOneWithHeadAdapter<ScorePerson, ScoreManagerAdapter.ContentHolder, ListHead, ScoreManagerAdapter.HeadHolder> {

    public ScoreManagerAdapter(Context context, List<ScorePerson> mDataList, ListHead mHeadData) {
        super(context, mDataList, R.layout.recycler_item_score_person,mHeadData,R.layout.recycler_item_no_data);
    }

    @Override
    public void initHeadView(HeadHolder headHolder, ListHead headData) {
        headHolder.itemView.setVisibility(headData.isShowEmpty()?View.VISIBLE:View.GONE);
        // Height changes along with visibility. MATCH_PARENT makes the empty hint fill the list
        // when nothing was loaded, and 0 leaves no gap above the first person when rows exist.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headHolder.itemView.getLayoutParams();
        if(headData.isShowEmpty()){
            headHolder.itemView.setVisibility(View.VISIBLE);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            headHolder.itemView.setVisibility(View.GONE);
            params.height = 0;
        }
        headHolder.itemView.setLayoutParams(params);
    }

    @Override
    public void initContentView(ContentHolder contentHolder, int position, ScorePerson entity) {
        contentHolder.tvName.setText(entity.getName());
        // The test is on the unit id, not the name. A person whose conversion picked no unit (no
        // unit list at all) gets the fixed fallback text instead of a blank.
        if(TextUtils.isEmpty(entity.getDeptId())){
            contentHolder.tvDept.setText("暂无所属单位");
        }else{
            contentHolder.tvDept.setText(entity.getDeptName());
        }
        // The score is shown only when a role id exists, as the number followed by a unit
        // character. For example, a score of 85 shows as 85 plus that character. With no role id,
        // including every person without units, a fixed placeholder is shown instead.
        contentHolder.tvScore.setText(TextUtils.isEmpty(entity.getRoleId())?"无":entity.getScore()+"分");
    }

    @Override
    protected ContentHolder getContentHolder(View view) {
        return new ContentHolder(view);
    }

    @Override
    protected HeadHolder getHeadHolder(View view) {
        return new HeadHolder(view);
    }

    public class HeadHolder extends CommonRecyclerViewHolder {

        private TextView tvHint;

        public HeadHolder(View itemView) {
            super(itemView);
            tvHint = itemView.findViewById(R.id.tv_no_data);
        }
    }

    public class ContentHolder extends CommonRecyclerViewHolder {

        private TextView tvName;
        private TextView tvDept;
        private TextView tvScore;

        public ContentHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDept = itemView.findViewById(R.id.tv_dept);
            tvScore = itemView.findViewById(R.id.tv_score);
        }
    }
}
