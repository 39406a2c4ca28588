/*
 * Generic host screen that shows one fragment chosen by the integer intent extra "type", compared
 * against the ordinals of CommonFragmentActivityType. findViewById first sets up or hides the
 * title bar based on "isNeedHeader". updateUi then reads the remaining extras and places a QR
 * share, training record, training content list, grade list or grade detail fragment into R.id.fm.
 * A caller can register a CallBack that is notified whenever the activity finishes.
 */
package com.peldevio.safetymanagement.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.enums.CommonFragmentActivityType;
import com.peldevio.safetymanagement.fragments.GradeDetailFragment;
import com.peldevio.safetymanagement.fragments.GradeListFragment;
import com.peldevio.safetymanagement.fragments.QrShareFragment;
import com.peldevio.safetymanagement.fragments.TrainContentListFragment;
import com.peldevio.safetymanagement.fragments.TrainRecordFragment;

public class CommonFragmentActivity extends BaseActivity {

    public LinearLayout mTopLlback;
    public LinearLayout mTopLladd;
    public ImageView mTopIvBack;
    public ImageView mTopIvAdd;
    public TextView mTopTvTitle;
    private View mTopViewTitleBar;
    private boolean isNeedHeader;
    public boolean isBack = true;

    @Override
    protected int initView() {
        return R.layout.activity_common;
    }

    @Override
    protected void findViewById() {
        // A missing "type" yields -1, which matches no ordinal, so the activity opens with an
        // empty container.
        int type = getIntent().getIntExtra("type", -1);
        // An absent extra defaults to true, so the header is shown unless a caller explicitly
        // passes false.
        isNeedHeader = getIntent().getBooleanExtra("isNeedHeader", true);
        if (isNeedHeader) {
            mTopTvTitle = this.findViewById(R.id.main_title);
            mTopTvTitle.setText(getIntent().getStringExtra("title"));
            this.mTopLlback = this.findViewById(R.id.ly_back_button);
            this.mTopLladd = this.findViewById(R.id.ly_add_button);
            this.mTopIvBack = this.findViewById(R.id.main_back_button);
            this.mTopIvAdd = this.findViewById(R.id.main_add_button);
            mTopLlback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // With no header, the title, back and add fields stay null; only the title bar view is
            // looked up and hidden.
            this.mTopViewTitleBar = findViewById(R.id.title_bar);
            mTopViewTitleBar.setVisibility(View.GONE);
        }
        updateUi(type);
    }

    /**
     * Relies on mTopIvAdd, which is bound only when the header is shown. A non-positive rsId keeps
     * the icon's current image but still makes it visible; for example, showRightImg(0) only
     * reveals the existing image.
     */
    public void showRightImg(int rsId) {
        if (rsId > 0) {
            mTopIvAdd.setImageResource(rsId);
        }
        mTopIvAdd.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // The callback runs before super.finish() on every finish path, including the header back
        // button.
        if (mCallBack != null) {
            mCallBack.goBack();
        }
        super.finish();
    }

    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface CallBack {
        void goBack();
    }

    private void updateUi(int type) {
        // The sender must put the enum's ordinal into "type", so reordering the enum constants
        // changes which fragment each value selects. Each branch reads only the extras its
        // fragment needs. commitAllowingStateLoss lets the transaction go through even after state
        // is saved, at the cost of possibly losing it on restore.
        if (type == CommonFragmentActivityType.QrShare.ordinal()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fm,
                    QrShareFragment.newInstance(getIntent().getStringExtra("trainTitle"),
                            getIntent().getStringExtra("qrText"))).commitAllowingStateLoss();
        } else if (type == CommonFragmentActivityType.TrainRecord.ordinal()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fm,
                    TrainRecordFragment.newInstance(
                            getIntent().getSerializableExtra("trainRecord"),
                            getIntent().getStringExtra("qrText"),
                            getIntent().getStringExtra("trainRecordId"))).commitAllowingStateLoss();
        } else if (type == CommonFragmentActivityType.TrainContent.ordinal()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fm,
                    TrainContentListFragment.newInstance(getIntent().getStringExtra("trainRecordId")))
                    .commitAllowingStateLoss();
        } else if (type == CommonFragmentActivityType.GradeList.ordinal()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fm,
                    GradeListFragment.newInstance(getIntent().getStringExtra("trainRecordId")))
                    .commitAllowingStateLoss();
        } else if (type == CommonFragmentActivityType.GradeDetail.ordinal()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fm,
                    GradeDetailFragment.newInstance(getIntent().getSerializableExtra("grade")))
                    .commitAllowingStateLoss();
        }
    }

}
