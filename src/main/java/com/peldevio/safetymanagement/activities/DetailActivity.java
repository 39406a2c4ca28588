/*
 * Shows a read-only detail screen for one of three record kinds, chosen by the integer "data_type"
 * extra, whose JSON "data" extra is parsed with Gson into a ZJ, Problem or Train. findViewById
 * binds every view; its switch then relabels the shared com_N title rows, hides the blocks that
 * belong to the other kinds and calls the matching fill method to copy model fields into the text
 * views. For ZJ and Problem the first picture URL is loaded into the preview. Tapping the preview
 * opens ImageActivity in its network mode for that same URL.
 */
package com.peldevio.safetymanagement.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.model.Problem;
import com.peldevio.safetymanagement.model.Train;
import com.peldevio.safetymanagement.model.ZJ;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
    //type 2 培训，3 问题，4 证件
    private int mType;
    /**
     * Preview of the first picture, which is also the tap target that opens the full-screen
     * viewer.
     */
    private ImageView mImageView;
    /**
     * Raw JSON text from the intent; only the switch branch matching mType parses it.
     */
    private String mData;
    /**
     * The com_1 to com_5 title/text pairs are shared slots whose titles are relabeled per record
     * kind, so one text view shows, for example, an issue date for a ZJ and a training type for a
     * Train.
     */
    private TextView mCom1Title;
    private TextView mCom1Text;
    private TextView mCom2Title;
    private TextView mCom2Text;
    private TextView mCom3Title;
    private TextView mCom3Text;
    private TextView mCom4Title;
    private TextView mCom4Text;
    private TextView mCom5Title;
    private TextView mCom5Text;
    private TextView mZJNumTitle;
    private TextView mZJNumText;
    private TextView mZJNameTitle;
    private TextView mZJNameText;
    private TextView mProDesText;
    private TextView mProDesNumText;
    private TextView mProOutscoreText;
    private TextView mTrainTitle;
    private TextView mTrainContent;
    private TextView mTrainDept;
    /**
     * Holds the empty default created in findViewById when no branch replaces it with a parsed
     * object.
     */
    private ZJ mZJ;
    private Problem mProblem;
    private TextView mTvImageTitle;
    /**
     * Picture URLs of the shown record, of which only index 0 is displayed or opened. For a Train
     * it stays the empty list created before the switch, so tapping the image does nothing.
     */
    private List<String> mImageUrlList;
    private Train mTrain;
    @Override
    protected int initView() {
        return R.layout.activity_detail;
    }

    /**
     * Base-class hook that does all setup here: it reads the intent, binds views, fills them for
     * the chosen kind and wires the two click listeners.
     */
    @Override
    protected void findViewById() {
        Intent intent=getIntent();
        // A missing extra yields 0, which matches no case, so every block keeps its layout
        // visibility and no data is filled.
        mType=intent.getIntExtra("data_type",0);
        mData=intent.getStringExtra("data");
        TextView title=findViewById(R.id.main_title);
        LinearLayout imagesBlock=findViewById(R.id.image_block);
        mTvImageTitle=findViewById(R.id.image_show_title);
        mImageView=findViewById(R.id.image_show);
        LinearLayout problemBlock=findViewById(R.id.problem_block);
        mProDesNumText=findViewById(R.id.pro_describe_text_num);
        mProDesText=findViewById(R.id.pro_describe_text);
        mProOutscoreText=findViewById(R.id.pro_outscore_text);
        LinearLayout zjBlock=findViewById(R.id.zj_block);
        mZJNameTitle=findViewById(R.id.zj_name_title);
        mZJNumTitle=findViewById(R.id.zj_num_title);
        mZJNameText=findViewById(R.id.zj_name_text);
        mZJNumText=findViewById(R.id.zj_num_text);
        LinearLayout trainTitleBlock = findViewById(R.id.train_title_block);
        mTrainTitle = trainTitleBlock.findViewById(R.id.tv_train_title);
        LinearLayout trainDeptBlock = findViewById(R.id.train_dept_block);
        mTrainDept= trainDeptBlock.findViewById(R.id.tv_train_dept);
        LinearLayout trainContentBlock = findViewById(R.id.train_content_block);
        mTrainContent= trainContentBlock.findViewById(R.id.tv_train_content);
        mCom1Title=findViewById(R.id.com_1_title);
        mCom1Text=findViewById(R.id.com_1_text);
        mCom2Title=findViewById(R.id.com_2_title);
        mCom2Text=findViewById(R.id.com_2_text);
        mCom3Title=findViewById(R.id.com_3_title);
        mCom3Text=findViewById(R.id.com_3_text);
        View trainBlock=findViewById(R.id.train_block);
        mCom4Title=findViewById(R.id.com_4_title);
        mCom4Text=findViewById(R.id.com_4_text);
        mCom5Title=findViewById(R.id.com_5_title);
        mCom5Text=findViewById(R.id.com_5_text);
        // Placeholder instances keep the fields non-null before the switch; the matching branch
        // overwrites its own one with the parsed object.
        mZJ=new ZJ();
        mProblem=new Problem();
        mTrain =new Train();
        mImageUrlList=new ArrayList<>();
        // Each branch sets its labels before its fill method runs and hides the blocks of the
        // other two kinds; only case 2 hides the image block.
        switch(mType){
            case 4:
                title.setText(String.format(getString(R.string.detail_title),getString(R.string.zj)));
                // The image list is taken from the parsed object right after parsing, so
                // fillZJData below can read it.
                mZJ=new Gson().fromJson(mData,ZJ.class);
                mImageUrlList=mZJ.getPicList();
                mCom1Title.setText(R.string.zj_fzdate);
                mCom2Title.setText(R.string.zj_indate_title);
                mCom3Title.setText(R.string.zj_fzdept);
                imagesBlock.setVisibility(View.VISIBLE);
                mTvImageTitle.setText(R.string.zj_add_img);
                problemBlock.setVisibility(View.GONE);
                trainBlock.setVisibility(View.GONE);
                trainTitleBlock.setVisibility(View.GONE);
                trainDeptBlock.setVisibility(View.GONE);
                trainContentBlock.setVisibility(View.GONE);
                fillZJData();
                break;
            case 3:
                title.setText(String.format(getString(R.string.detail_title),getString(R.string.problem)));
                mProblem=new Gson().fromJson(mData,Problem.class);
                mImageUrlList=mProblem.getPicList();
                mCom1Title.setText(R.string.pro_checkdept);
                mCom2Title.setText(R.string.pro_checkuser);
                mCom3Title.setText(R.string.pro_checkdate);
                imagesBlock.setVisibility(View.VISIBLE);
                mTvImageTitle.setText(R.string.pro_add_image);
                mTvImageTitle.setText(R.string.pro_add_image);
                zjBlock.setVisibility(View.GONE);
                trainBlock.setVisibility(View.GONE);
                trainTitleBlock.setVisibility(View.GONE);
                trainDeptBlock.setVisibility(View.GONE);
                trainContentBlock.setVisibility(View.GONE);
                fillProblemData();
                break;
            // Training records have no pictures, so this branch leaves mImageUrlList empty and
            // hides the image block.
            case 2:
                title.setText(String.format(getString(R.string.detail_title),getString(R.string.train)));
                mTrain = new Gson().fromJson(mData,Train.class);
                mTvImageTitle.setText(R.string.zj_add_img);
                mZJNameTitle.setText(R.string.train_name);
                mZJNumTitle.setText(R.string.train_dept);
                mCom1Title.setText(R.string.train_type);
                mCom2Title.setText(R.string.train_date);
                mCom3Title.setText(R.string.train_period);
                mCom4Title.setText(R.string.train_grade);
                mCom5Title.setText(R.string.train_flag);
                imagesBlock.setVisibility(View.GONE);
                problemBlock.setVisibility(View.GONE);
                zjBlock.setVisibility(View.GONE);
                trainTitleBlock.setVisibility(View.VISIBLE);
                trainDeptBlock.setVisibility(View.VISIBLE);
                trainContentBlock.setVisibility(View.VISIBLE);
                fillTrainData();
                break;
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the get(0) in showImageDetail against a null or empty list.
                if(null!=mImageUrlList&&!mImageUrlList.isEmpty()){
                    showImageDetail();
                }
            }
        });

        LinearLayout backButton = findViewById(R.id.ly_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
    }

    /**
     * Opens ImageActivity with type 2, which there means a network image shown without the delete
     * button, and passes the first URL as "link".
     */
    private void showImageDetail(){
        Intent intent=new Intent(DetailActivity.this,ImageActivity.class);
        intent.putExtra("data_type",2);
        intent.putExtra("link",mImageUrlList.get(0));
        startActivity(intent);
    }

    /**
     * Needs mZJ and mImageUrlList set by the case 4 branch first. Glide caches both the source and
     * the transformed image on disk and falls back to the load-fail drawable on error; with no
     * URLs the preview stays unloaded.
     */
    private void fillZJData() {
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (mImageUrlList != null && mImageUrlList.size() > 0) {
            Glide.with(mImageView.getContext()).load(mImageUrlList.get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.upload_ic_load_fail)
                    .fitCenter()
                    .into(this.mImageView);
        }
        mZJNameText.setText(mZJ.getName());
        mZJNumText.setText(mZJ.getNumber());
        mCom1Text.setText(mZJ.getDate());
        mCom2Text.setText(mZJ.getIndate());
        mCom3Text.setText(mZJ.getOragn());
    }

    /**
     * Loads the image the same way as fillZJData, then the problem's fields; the department row
     * falls back to an empty string when the problem has no department.
     */
    private void fillProblemData() {
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if(mImageUrlList != null && mImageUrlList.size() > 0) {
            Glide.with(mImageView.getContext()).load(mImageUrlList.get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.upload_ic_load_fail)
                    .fitCenter()
                    .into(this.mImageView);
        }
        mProDesText.setText(mProblem.getDescribe());
        // Fills the count placeholder with the description length, so a 12-character description
        // yields 12.
        mProDesNumText.setText(String.format(getString(R.string.pro_des_text_all_num),mProblem.getDescribe().length()));
        mProOutscoreText.setText(getTypeName(mProblem));
        mCom1Text.setText(mProblem.getDept() != null ? mProblem.getDept().getName() : "");
        mCom2Text.setText(mProblem.getCheckuser().getName());
        mCom3Text.setText(mProblem.getDate());
    }

    /**
     * Maps the regulation type code to a label: 1 gives the normal-violation string, 2 the
     * big-violation string, and any other value an empty string, so the row shows blank.
     */
    private String getTypeName(Problem problem) {
        if(problem.getRegulationType()==1) {
            return getString(R.string.pro_break_type_normal);
        } else if(problem.getRegulationType()==2) {
            return getString(R.string.pro_break_type_big);
        } else {
            return "";
        }
    }

    /**
     * 设置培训数据
     */
    private void fillTrainData() {
        // Department and content fall back to "" when null, while the other fields are passed on
        // as they come.
        if(mTrain != null){
            mTrainTitle.setText(mTrain.getName());
            mTrainDept.setText(mTrain.getDept() != null ? mTrain.getDept().getName() : "");
            mTrainContent.setText(mTrain.getTrainContent() != null ? mTrain.getTrainContent() : "");
            mCom1Text.setText(mTrain.getTrainType());
            mCom2Text.setText(mTrain.getStartTime());
            mCom3Text.setText(mTrain.getTrainPeriod());

            String grade = mTrain.getGrade();
            // An empty or null grade leaves the grade row as it is in the layout.
            if(!TextUtils.isEmpty(grade)){
                double gradeValue = 0;
                try {
                    // A non-numeric grade makes the parse throw, so gradeValue stays 0 and the raw
                    // text is shown: "-1" shows the no-test string, while "85" and "pass" both
                    // show as given.
                    gradeValue = Double.parseDouble(grade);
                }catch (Exception e){}
                // a negative grade means no test was taken
                if(gradeValue < 0){
                    mCom4Text.setText(getString(R.string.train_no_test));
                }else{
                    mCom4Text.setText(mTrain.getGrade());
                }
            }
            // The flag is set even when the grade is empty.
            mCom5Text.setText(mTrain.getFlag());
        }
    }

}
