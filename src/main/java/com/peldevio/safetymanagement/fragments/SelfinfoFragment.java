/*
 * Shows the logged-in user's profile and the app version, and sends the check-update and logout
 * taps to the hosting MainActivity. findViewById binds the views, wires the throttled click
 * streams and then fills the views once through fillData. The profile comes from the first Login
 * row in the local database whose isLogedIn column is true, and nothing here reloads it
 * afterwards.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.BuildConfig;
import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.ImageActivity;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.model.Login;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jakewharton.rxbinding2.view.RxView;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 自己信息界面
 */
public class SelfinfoFragment extends BaseFragment {
  private ImageView mPhoto;
  private TextView mTvName;//姓名
  private TextView mTvIdentity;
  private TextView mTvDept;
  private TextView mTvUserType;
  private TextView mTvTel;
  private View mLyCheckUpdate;
  private TextView mTvAppVersion;
  private View mLyLogout;
  /**
   * Application-wide lite ORM database, taken at construction; fillData reads the login record
   * from it.
   */
  private DataBase mDB;

  public SelfinfoFragment() {
    // Required empty public constructor
    mDB = BaseApplication.liteDataBase;
  }

  @Override
  public void findViewById(View view) {
    mPhoto = view.findViewById(R.id.id_photo);
    mTvName = view.findViewById(R.id.tv_name);
    mTvIdentity = view.findViewById(R.id.tv_identity);
    mTvDept = view.findViewById(R.id.tv_dept);
    mTvUserType = view.findViewById(R.id.tv_user_type);
    mTvTel = view.findViewById(R.id.tv_phone);
    mLyCheckUpdate = view.findViewById(R.id.ly_update);
    mTvAppVersion = view.findViewById(R.id.tv_app_version);
    mLyLogout = view.findViewById(R.id.ly_logout);

    // A click arriving within 800 ms after an accepted one is dropped, so a double tap starts one
    // update check; the host activity must be a MainActivity for the cast to succeed.
    RxView.clicks(mLyCheckUpdate)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .as(bindLifecycle())
        .subscribe(o -> ((MainActivity) getActivity()).checkUpdate(2));
    // Logout uses the same 800 ms throttle, so a quick double tap cannot call logout twice.
    RxView.clicks(mLyLogout)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .as(bindLifecycle())
        .subscribe(o -> ((MainActivity) getActivity()).logout());

    // Runs last because it writes into the views bound above.
    fillData();
  }

  /**
   * Uses only the first matching row. With no logged-in row, only the version label is set and the
   * profile views keep their layout defaults.
   */
  private void fillData() {
    Login loginData = null;
    QueryBuilder builder = new QueryBuilder(Login.class);
    builder.where("isLogedIn=?", new Boolean[]{true});
    ArrayList<Login> listData = mDB.query(builder);
    if (listData != null && listData.size() > 0) {
      loginData = listData.get(0);
    }
    if (loginData != null) {
      final String face = loginData.getFace();
      // Shows the loading drawable while the face URL loads and the fail drawable if the load
      // fails, including when the URL is null or empty.
      Glide.with(mPhoto.getContext())
          .load(face)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .error(R.drawable.upload_ic_load_fail)
          .placeholder(R.drawable.upload_ic_loading)
          .fitCenter()
          .into(mPhoto);
      // The photo opens full size only when a face URL exists; otherwise it gets no click
      // listener.
      if (!TextUtils.isEmpty(face)) {
        mPhoto.setOnClickListener(view -> showImageDetail(face));
      }
      mTvName.setText(loginData.getName());
      mTvIdentity.setText(loginData.getIdentity());
      // A Login without a department leaves the department view unchanged.
      if (null != loginData.getDept()) {
        mTvDept.setText(loginData.getDept().getName());
      }
      mTvUserType.setText(loginData.getUsermode());
      mTvTel.setText(loginData.getPhoneNum());
    }
    // Set whether or not a user row was found.
    mTvAppVersion.setText(BuildConfig.VERSION_NAME);
  }

  /**
   * Opens ImageActivity on the face URL, passing data_type 2 together with the link.
   */
  private void showImageDetail(String faceUrl) {
    Intent intent = new Intent(getActivity(), ImageActivity.class);
    intent.putExtra("data_type", 2);
    intent.putExtra("link", faceUrl);
    startActivity(intent);
  }

  /**
   * Attaches an empty Bundle, so getArguments returns a Bundle instead of null.
   */
  public static SelfinfoFragment newInstance() {
    SelfinfoFragment fragment = new SelfinfoFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onClick(View view) {

  }

  @Override
  public View setContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_self_info, container, false);
  }
}
