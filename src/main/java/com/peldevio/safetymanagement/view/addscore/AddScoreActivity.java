/*
 * Runs the screen for adding score points to one person: the user picks a rule on a list screen,
 * sees its standard and the person's current score, types a count and submits. The activity owns
 * the views and the shared AddScore object, and hands that object to AddScorePresenter. The
 * presenter fills the object and calls refreshClassify, refreshNowScore or exitView back on this
 * activity. initView must run before findViewById, because the presenter it creates is used there
 * to take the person and department ids from the intent.
 */
package com.peldevio.safetymanagement.view.addscore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.enums.EventBusEnum;
import com.peldevio.safetymanagement.view.listselect.ListSelectActivity;
import com.peldevio.safetymanagement.view.listselect.SubItem;
import com.peldevio.safetymanagement.widget.CommonItemView;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AddScoreActivity extends BaseActivity implements View.OnClickListener {

    public static final String ARG_PERSON_ID = "person_id";
    public static final String ARG_DEPT_ID = "dept_id";
    /**
     * Request code for the rule list screen; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQ_CLASSIFY = 101;

    private CommonItemView mCvClassify;
    private CommonItemView mCvContent;
    private CommonItemView mCvStandardValue;
    private TextView mTvStandard;
    private CommonItemView mCvNowScore;
    private TextView mTvNumTitle;
    private EditText mEtNumInput;
    private Button mBtnSubmit;
    /**
     * Same instance the presenter and model read and write, so values they set show up in
     * refreshClassify and refreshNowScore.
     */
    private AddScore mAddScore;
    private AddScorePresenter mPresenter;
    @Override
    protected int initView() {
        mAddScore = AddScoreModule.provideAddScore();
        mPresenter = new AddScorePresenter(this,getRequestClient(),mAddScore);
        return R.layout.activity_add_score;
    }

    @Override
    public void findViewById() {
        String personId = getIntent().getStringExtra(ARG_PERSON_ID);
        String deptId = getIntent().getStringExtra(ARG_DEPT_ID);
        // Every request the model builds needs both ids. If either is missing or empty, the screen
        // shows a toast and closes, and the return skips all view setup.
        if (TextUtils.isEmpty(personId) || TextUtils.isEmpty(deptId)){
            showToast("该人员暂无所属单位");
            finish();
            return;
        }
        mPresenter.initData(personId,deptId);
        // throttleFirst passes the first tap and drops further taps for 800 ms, so a double tap
        // does not fire twice; the rows and the submit button below use the same throttle.
        RxView.clicks(findViewById(R.id.ly_back_button)).throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle()).subscribe(o -> onBackPressed());
        mCvClassify = findViewById(R.id.cv_classify);
        mCvContent = findViewById(R.id.cv_content);
        mCvStandardValue = findViewById(R.id.cv_standard_value);
        mCvNowScore = findViewById(R.id.cv_now_score);
        mTvStandard = findViewById(R.id.tv_standard);
        mTvNumTitle = findViewById(R.id.tv_num_title);
        mEtNumInput = findViewById(R.id.et_input);
        mBtnSubmit = findViewById(R.id.btn_submit);

        RxView.clicks(mCvClassify).throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle()).subscribe(o -> {
                    goClassifySelect();
                });
        // The content row opens the same list as the classify row, because one selection sets both
        // fields.
        RxView.clicks(mCvContent).throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle()).subscribe(o -> {
                    goClassifySelect();
                });
        RxView.clicks(mBtnSubmit).throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle()).subscribe(o -> {
                    submitScore();
                });
        mEtNumInput.setOnEditorActionListener((view,actionId,keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
            }
            // Returning false keeps the default handling of the editor action after the keyboard
            // is hidden.
            return false;
        });
        fillView();
    }

    /**
     * Placeholder state before any rule is chosen: the content row is disabled and the count label
     * starts as the violation count.
     */
    private void fillView() {
        mCvClassify.setRightText("请选择");
        mCvContent.setRightText("请先选择考核分类");
        mCvContent.setRightArrowVisibility(false);
        mCvContent.setEnabled(false);
        mCvStandardValue.setRightText("无");
        mTvStandard.setText("无");
        mCvNowScore.setRightText("无");
        mTvNumTitle.setText("违反次数");
    }

    protected void refreshClassify() {
        mCvClassify.setRightText(mAddScore.getClassify());
        mCvContent.setRightText(mAddScore.getContent());
        mCvContent.setRightArrowVisibility(false);
        mCvContent.setEnabled(false);
        mCvStandardValue.setRightText(mAddScore.getStandardValue()+"分");
        mTvStandard.setText(mAddScore.getStandard());
        // The count label follows the rule type: violation count for a deducting rule, compliance
        // count otherwise.
        mTvNumTitle.setText((mAddScore.isBreak()?"违反":"遵守")+"次数");
    }
    protected void refreshNowScore() {
        mCvNowScore.setRightText(mAddScore.getNowScore() + "分");
    }

    private void submitScore() {
        String text = mEtNumInput.getText().toString();
        int num = -1;
        try {
            num = Integer.parseInt(text);
        }catch (NumberFormatException ignored){

        }
        // Empty or non-numeric text leaves -1, and any zero or negative value is stored as 0,
        // which the presenter's check rejects. For example, "abc" and "-3" both give 0, while "4"
        // gives 4.
        if (num <=0){
            num = 0;
        }
        mAddScore.setInputNum(num);
        mPresenter.submitAdd();
    }

    protected void goClassifySelect(){
        Intent intent = new Intent(this,ListSelectActivity.class);
        intent.putExtra("title","选择积分类与内容");
        intent.putExtra("person_id",mAddScore.getPersonId());
        intent.putExtra("dept_id",mAddScore.getDeptId());
        startActivityForResult(intent,REQ_CLASSIFY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or foreign result leaves the previous rule in place. Otherwise the returned
        // SubItem goes to the presenter, which updates the shared object and requests the current
        // score.
        if (requestCode == REQ_CLASSIFY && resultCode == RESULT_OK && data != null){
            SubItem item = (SubItem) data.getSerializableExtra("data");
            mPresenter.setClassify(item);
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            imm.hideSoftInputFromWindow(mEtNumInput.getWindowToken(), 0);
        }
        mEtNumInput.clearFocus();
    }

    protected void exitView(boolean hasChanged) {
        // The AddScore event is posted only after a successful addition, so listeners refresh only
        // when data changed.
        if (hasChanged){
            EventBus.getDefault().post(EventBusEnum.AddScore);
        }
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Releases the presenter and its model before the activity's own teardown.
        mPresenter.onDestroy();
        super.onDestroy();
    }

}
