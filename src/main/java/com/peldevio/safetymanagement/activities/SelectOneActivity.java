/*
 * Hosts a single list picker chosen by the "data_type" extra. Type 2 loads the tree-style
 * TreeListSelectFragment, and anything else loads ListSelectFragment.
 */
package com.peldevio.safetymanagement.activities;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.peldevio.safetymanagement.fragments.ListSelectFragment;
import com.peldevio.safetymanagement.fragments.TreeListSelectFragment;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

public class SelectOneActivity extends BaseActivity {
    private TextView mTvTitle;
    private int mType;
    private FragmentManager mFragmentManager;
    private View mBackButton;

    @Override
    protected int initView() {
        return R.layout.activity_type_select;
    }

    @Override
    protected void findViewById() {
        mType = getIntent().getIntExtra("data_type", 0);
        mTvTitle = findViewById(R.id.main_title);

        mBackButton = findViewById(R.id.ly_back_button);

        // Taps within 800 ms of an accepted back tap are ignored.
        RxView.clicks(mBackButton).throttleFirst
                (800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            onBackPressed();
        });

        // The title says user type only for type 1, so type 0 shows the department title over the
        // flat list.
        String msg = getString(mType == 1 ? R.string.user_type : R.string.dept);
        mTvTitle.setText(String.format(getString(R.string.select_title), msg));
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mType == 2) {
            transaction.replace(R.id.ly_fm, TreeListSelectFragment.newInstance());
        } else {
            transaction.replace(R.id.ly_fm, ListSelectFragment.newInstance());
        }
        // Uses replace, so whatever fragment occupies ly_fm is swapped for the chosen picker.
        transaction.commit();
    }
}
