/*
 * Displays one day's safety meeting record passed in by the launching intent, and can share a link
 * to it. The serializable "data" extra feeds four vertical lists: exercises, solutions,
 * verifications and team meetings. All four reuse the safety_log_item layout of three label and
 * value rows. Exercise, verification and team-meeting items hold a comma-separated photo string,
 * shown in a four-column image grid where a tap opens PreviewImageAct. The share icon fetches a
 * URL for the same "date" extra and hands it to the system share chooser.
 */
package com.peldevio.safetymanagement.activities;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.request.SafetyLogShareUrlRequest;
import com.peldevio.safetymanagement.model.SafetyLogDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class SafetyLogDetailAct extends BaseActivity {

    /**
     * Must be present in the intent: fillView calls its list getters without a null check.
     */
    private SafetyLogDetail safetyLogDetail;
    private RecyclerView    rvActive;
    private RecyclerView    rvPlan;
    private RecyclerView    rvCheck;
    private RecyclerView    rvTeam;
    /**
     * The "date" extra is used both in the title and as the key of the share request.
     */
    private String          date;

    @Override
    protected int initView() {
        return R.layout.act_safety_log_detail;
    }

    @Override
    protected void findViewById() {
        safetyLogDetail = (SafetyLogDetail) getIntent().getSerializableExtra("data");
        date = getIntent().getStringExtra("date");
        ((TextView) findViewById(R.id.main_title)).setText(date + "安全会议");
        rvActive = findViewById(R.id.rv_active);
        rvPlan = findViewById(R.id.rv_plan);
        rvCheck = findViewById(R.id.rv_check);
        rvTeam = findViewById(R.id.rv_team_meeting);
        findViewById(R.id.back_button).setOnClickListener(view -> finish());
        findViewById(R.id.iv_share).setOnClickListener(view -> getShareUrl());
        // Called last, after all four RecyclerViews are found, because fillView configures them.
        fillView();
    }

    /**
     * Asks the server for a share link for this date. The "url" entry of the result data goes into
     * a plain-text ACTION_SEND wrapped in a chooser. On an error the user only sees a toast.
     */
    private void getShareUrl() {
        SafetyLogShareUrlRequest request = new SafetyLogShareUrlRequest(date);
        request.setAction("GetSafeRecordShareUrl");
        RequestClient.getRequestObservable(getRequestClient().getApi().getSafetyLogShareUrl(
                request.getParams(false, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, resultPack.getData().get("url"));
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "分享"));
                }, throwable -> {
                    showToast("获取分享地址失败");
                });
    }

    /**
     * Nested scrolling is turned off on each list, so none of them scrolls on its own inside an
     * enclosing scrolling parent.
     */
    private void fillView() {
        rvActive.setNestedScrollingEnabled(false);
        rvPlan.setNestedScrollingEnabled(false);
        rvCheck.setNestedScrollingEnabled(false);
        rvTeam.setNestedScrollingEnabled(false);
        rvActive.setLayoutManager(new LinearLayoutManager(this));
        rvPlan.setLayoutManager(new LinearLayoutManager(this));
        rvCheck.setLayoutManager(new LinearLayoutManager(this));
        rvTeam.setLayoutManager(new LinearLayoutManager(this));
        rvActive.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL));
        rvPlan.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvCheck.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvTeam.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Exercises: title, subject and description fill the three rows. tv_riht_2 is the id the
        // layout uses for the second value.
        rvActive.setAdapter(new BaseQuickAdapter<SafetyLogDetail.SafeExerciseBean, BaseViewHolder>(R.layout.safety_log_item, safetyLogDetail
                .getSafeExercise()) {
            @Override
            protected void convert(BaseViewHolder helper, SafetyLogDetail.SafeExerciseBean item) {
                helper.setText(R.id.tv_left_1, "活动名称:")
                        .setText(R.id.tv_right_1, item.getTitle())
                        .setText(R.id.tv_left_2, "活动主题:")
                        .setText(R.id.tv_riht_2, item.getSubject())
                        .setText(R.id.tv_left_3, "描述:")
                        .setText(R.id.tv_right_3, item.getDescription());
                // The length check drops strings made only of commas. For example, ",," splits to
                // an empty array, so the photo heading is hidden, while "a.jpg,b.jpg" gives two
                // cells.
                if (!TextUtils.isEmpty(item.getPhoto()) && item.getPhoto().split(",").length > 0) {
                    List<String> photos = Arrays.asList(item.getPhoto().split(","));
                    RecyclerView rvPhoto = helper.getView(R.id.rv_photo);
                    // Four columns, so six photos fill one row of four and a second row of two.
                    rvPhoto.setLayoutManager(new GridLayoutManager(mContext, 4));
                    BaseQuickAdapter adapter = new BaseQuickAdapter<String, BaseViewHolder>(R
                            .layout.image_item, photos) {
                        @Override
                        protected void convert(BaseViewHolder helper, String item) {
                            ImageView imageView = helper.getView(R.id.iv);
                            RequestOptions requestOptions = new RequestOptions();
                            // centerCrop fills each cell by cropping, and HIGH priority asks Glide
                            // to load these before lower-priority requests.
                            requestOptions.centerCrop().priority(Priority.HIGH);
                            Glide.with(mContext).load(item).apply(requestOptions)
                                    .into(imageView);
                        }
                    };
                    rvPhoto.setAdapter(adapter);
                    // The adapter position indexes the same photos list the grid was built from,
                    // so the tapped cell's URL is the one previewed.
                    adapter.setOnItemClickListener((adpt, view, position) -> {
                        Intent intent = new Intent(mContext, PreviewImageAct.class);
                        intent.putExtra("url", photos.get(position));
                        startActivity(intent);
                    });
                } else {
                    // Without photos only the photo heading is hidden.
                    helper.setVisible(R.id.tv_photo, false);
                }
            }
        });
        // Solutions carry no photos, so the heading is hidden for every item.
        rvPlan.setAdapter(new BaseQuickAdapter<SafetyLogDetail.SafeSolutionBean, BaseViewHolder>(R.layout.safety_log_item, safetyLogDetail
                .getSafeSolution()) {
            @Override
            protected void convert(BaseViewHolder helper, SafetyLogDetail.SafeSolutionBean item) {
                helper.setText(R.id.tv_left_1, "方案名称:")
                        .setText(R.id.tv_right_1, item.getTitle())
                        .setText(R.id.tv_left_2, "方案概述:")
                        .setText(R.id.tv_riht_2, item.getDescription())
                        .setText(R.id.tv_left_3, "工作内容:")
                        .setText(R.id.tv_right_3, item.getContent());
                // Without this the heading would show above an empty grid area.
                helper.setVisible(R.id.tv_photo, false);
            }
        });
        // Verifications: description, target and location, with the same photo handling as
        // exercises.
        rvCheck.setAdapter(new BaseQuickAdapter<SafetyLogDetail.SafeVerifyBean, BaseViewHolder>(R.layout.safety_log_item, safetyLogDetail
                .getSafeVerify()) {
            @Override
            protected void convert(BaseViewHolder helper, SafetyLogDetail.SafeVerifyBean item) {
                helper.setText(R.id.tv_left_1, "描述:")
                        .setText(R.id.tv_right_1, item.getDescription())
                        .setText(R.id.tv_left_2, "检查对象:")
                        .setText(R.id.tv_riht_2, item.getTarget())
                        .setText(R.id.tv_left_3, "地点:")
                        .setText(R.id.tv_right_3, item.getLocation());
                // Same rule as the exercise list: "," alone or an empty string hides the photo
                // heading.
                if (!TextUtils.isEmpty(item.getPhoto()) && item.getPhoto().split(",").length > 0) {
                    List<String> photos = Arrays.asList(item.getPhoto().split(","));
                    RecyclerView rvPhoto = helper.getView(R.id.rv_photo);
                    rvPhoto.setLayoutManager(new GridLayoutManager(mContext, 4));
                    BaseQuickAdapter imageAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R
                            .layout.image_item, photos) {
                        @Override
                        protected void convert(BaseViewHolder helper, String item) {
                            ImageView imageView = helper.getView(R.id.iv);
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.centerCrop().priority(Priority.HIGH);
                            Glide.with(mContext).load(item).apply(requestOptions)
                                    .into(imageView);
                        }
                    };
                    rvPhoto.setAdapter(imageAdapter);
                    imageAdapter.setOnItemClickListener((adpt, view, position) -> {
                        Intent intent = new Intent(mContext, PreviewImageAct.class);
                        intent.putExtra("url", photos.get(position));
                        startActivity(intent);
                    });
                } else {
                    helper.setVisible(R.id.tv_photo, false);
                }

            }
        });
        // Team meetings come from getBeforeOrAfterWorkMeeting and show team, location and
        // description.
        rvTeam.setAdapter(new BaseQuickAdapter<SafetyLogDetail.TeamMeeting, BaseViewHolder>(R.layout.safety_log_item, safetyLogDetail
                .getBeforeOrAfterWorkMeeting()) {
            @Override
            protected void convert(BaseViewHolder helper, SafetyLogDetail.TeamMeeting item) {
                helper.setText(R.id.tv_left_1, "班组:")
                        .setText(R.id.tv_right_1, item.getTeam())
                        .setText(R.id.tv_left_2, "地点:")
                        .setText(R.id.tv_riht_2, item.getLocation())
                        .setText(R.id.tv_left_3, "描述:")
                        .setText(R.id.tv_right_3, item.getDescription());
                // Photos follow the same split, four-column grid and preview path as the other
                // lists.
                if (!TextUtils.isEmpty(item.getPhoto()) && item.getPhoto().split(",").length > 0) {
                    List<String> photos = Arrays.asList(item.getPhoto().split(","));
                    RecyclerView rvPhoto = helper.getView(R.id.rv_photo);
                    rvPhoto.setLayoutManager(new GridLayoutManager(mContext, 4));
                    BaseQuickAdapter imageAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R
                            .layout.image_item, photos) {
                        @Override
                        protected void convert(BaseViewHolder helper, String item) {
                            ImageView imageView = helper.getView(R.id.iv);
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.centerCrop().priority(Priority.HIGH);
                            Glide.with(mContext).load(item).apply(requestOptions)
                                    .into(imageView);
                        }
                    };
                    rvPhoto.setAdapter(imageAdapter);
                    imageAdapter.setOnItemClickListener((adpt, view, position) -> {
                        Intent intent = new Intent(mContext, PreviewImageAct.class);
                        intent.putExtra("url", photos.get(position));
                        startActivity(intent);
                    });
                } else {
                    helper.setVisible(R.id.tv_photo, false);
                }
            }
        });
    }
}
