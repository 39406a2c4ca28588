/*
 * Shows four tabs for one person (record, train, problem and zj) in a ViewPager with a tab
 * indicator. An add button, visible only on tabs 2 and 3, opens the upload screen for a problem or
 * a zj item. The person's id and identity come from the Intent, or from saved state after
 * recreation, and onSaveInstanceState writes them back under the same keys. Clicks on back and add
 * are throttled so that only one click counts in each 800 ms.
 */
package com.peldevio.safetymanagement.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.MainFragmentPagerAdapter;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.fragments.ProblemFragment;
import com.peldevio.safetymanagement.fragments.RecordFragment;
import com.peldevio.safetymanagement.fragments.TrainFragment;
import com.peldevio.safetymanagement.fragments.ZjFragment;
import com.peldevio.safetymanagement.utils.Log;
import com.jakewharton.rxbinding2.view.RxView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PeopleActivity extends BaseActivity {
    private LinearLayout mLyAdd;

    private MainFragmentPagerAdapter mFragmentPagerAdapter;
    private ViewPager mViewPager;
    private List<String> mTabTitle = new ArrayList<>();
    private List<Fragment> mTabFragment = new ArrayList<>();
    private String mId;
    private String mIdentity;
    /**
     * Request codes for the two upload screens that the add button starts, one for each tab.
     */
    private static final int REQ_ADD_PRO = 1;
    private static final int REQ_ADD_ZJ = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the Intent, so values restored after recreation are used,
        // including any set through setIdentity.
        if (savedInstanceState != null) {
            mIdentity = savedInstanceState.getString("identity");
            mId = savedInstanceState.getString("id");
        } else {
            Intent intent = getIntent();
            mId = intent.getStringExtra("id");
            mIdentity = intent.getStringExtra("identity");
        }
        // The fields are set first, so any setup run inside super.onCreate already sees mId and
        // mIdentity.
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void findViewById() {
        mLyAdd = findViewById(R.id.ly_add_button);
        // Hidden at the start because the first tab, position 0 (record), has no add action.
        mLyAdd.setVisibility(View.GONE);
        mTabTitle.add(getString(R.string.record_title));
        mTabTitle.add(getString(R.string.train_title));
        mTabTitle.add(getString(R.string.problem_title));
        mTabTitle.add(getString(R.string.zj_title));
        // The fragment order must match mTabTitle and the position numbers used in
        // onPageSelected and the add click handler. TrainFragment takes the identity, and the
        // others take the id.
        mTabFragment.add(RecordFragment.newInstance(mId));
        mTabFragment.add(TrainFragment.newInstance(mIdentity));
        mTabFragment.add(ProblemFragment.newInstance(mId));
        mTabFragment.add(ZjFragment.newInstance(mId));
        mViewPager = findViewById(R.id.viewpager);
        mFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), //NOSONAR
                mTabTitle, mTabFragment);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        TabPageIndicator indicator = findViewById(R.id.viewpager_indicator);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("PeopleActivity", "pageSelected: " + position);
                // For example, selecting position 2 (problem) or 3 (zj) shows the add button,
                // while 0, 1 or any other position hides it.
                switch (position) {
                    case 0:
                    case 1:
                        mLyAdd.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                        mLyAdd.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mLyAdd.setVisibility(View.GONE);
                }
                mViewPager.setCurrentItem(position);
            }
        });

        // throttleFirst passes the first click and drops the rest within 800 ms, so a double tap
        // starts only one upload screen, and the tab is read at click time.
        RxView.clicks(mLyAdd)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> {
                    int position = mViewPager.getCurrentItem();
                    switch (position) {
                        // On tab 2 this opens UploadProblemActivity with data_type 3 under
                        // REQ_ADD_PRO, and on tab 3 it opens UploadZJActivity with data_type 4
                        // under REQ_ADD_ZJ.
                        case 2:
                            //新增问题
                            Intent intent = new Intent(this, UploadProblemActivity.class);
                            intent.putExtra("id", mId);
                            intent.putExtra("data_type", 3);
                            startActivityForResult(intent, REQ_ADD_PRO);
                            break;
                        case 3:
                            // This reuses the intent variable declared in case 2, since both cases
                            // share the switch's scope.
                            intent = new Intent(this, UploadZJActivity.class);
                            intent.putExtra("id", mId);
                            intent.putExtra("data_type", 4);
                            startActivityForResult(intent, REQ_ADD_ZJ);
                            break;
                        default:
                            break;
                    }
                });

        RxView.clicks(findViewById(R.id.ly_back_button))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> onBackPressed());

    }

    @Override
    protected int initView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("identity", mIdentity);
        outState.putString("id", mId);
    }

    /**
     * Changing the identity here does not reach the TrainFragment already built from the old
     * string, but the new value is what onSaveInstanceState will store.
     */
    public void setIdentity(String identity) {
        mIdentity = identity;
    }

    public String getIdentity() {
        return mIdentity;
    }
}
