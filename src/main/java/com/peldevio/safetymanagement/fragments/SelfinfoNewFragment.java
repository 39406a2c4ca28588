/*
 * Newer profile screen: it shows the logged-in user's round photo, name, department and person
 * type, plus the app version. findViewById binds the views and wires three throttled buttons, then
 * fills the views once from the first Login row marked isLogedIn in the local database.
 * Check-update and logout go to the hosting MainActivity, and the customer-service row opens the
 * phone dialer. Unlike the older profile screen, it shows no identity or phone number, and it
 * prefixes the department and person type with labels.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.net.Uri;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 自己信息界面
 */
public class SelfinfoNewFragment extends BaseFragment {
  private ImageView mPhoto;
  private TextView mTvName;//姓名
  private TextView mTvDept;
  private TextView mTvUserType;
  private TextView mTvAppVersion;
  private View mLyLogout;
  /**
   * Application-wide lite ORM database, taken at construction and queried only by fillData.
   */
  private DataBase mDB;

  public SelfinfoNewFragment() {
    // Required empty public constructor
    mDB = BaseApplication.liteDataBase;
  }

  @Override
  public void findViewById(View view) {
    mPhoto = view.findViewById(R.id.iv_head);
    mTvName = view.findViewById(R.id.tv_name);
    mTvDept = view.findViewById(R.id.tv_dept);
    mTvUserType = view.findViewById(R.id.tv_person_type);
    mTvAppVersion = view.findViewById(R.id.tv_app_version);
    // Kept as locals because only their click streams use them after binding.
    View lyCheckUpdate = view.findViewById(R.id.ly_update);
    View lyCustomerService = view.findViewById(R.id.ly_customer_service);
    mLyLogout = view.findViewById(R.id.btn_exit);

    // Clicks within 800 ms after an accepted one are ignored, so one tap sequence triggers one
    // update check; the host must be a MainActivity.
    RxView.clicks(lyCheckUpdate)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .as(bindLifecycle())
        .subscribe(o -> ((MainActivity) getActivity()).checkUpdate(2));
    // The exit button is throttled the same way, so logout cannot run twice from a double tap.
    RxView.clicks(mLyLogout)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .as(bindLifecycle())
        .subscribe(o -> ((MainActivity) getActivity()).logout());
    RxView.clicks(lyCustomerService)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .as(bindLifecycle())
        .subscribe(o -> {
          // ACTION_DIAL only opens the dialer with the number filled in, and the user must still
          // press call, so no call permission is involved.
          Uri uri = Uri.parse("tel:4000000000");
          startActivity(new Intent(Intent.ACTION_DIAL, uri));
        });

    // Fills after all views are bound, since fillData writes into them.
    fillData();
  }

  /**
   * Takes the first Login row whose isLogedIn is true; with no such row only the version text is
   * set.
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
      // Crops the image to a circle and uses the account icon both while loading and on failure,
      // so a missing face URL still shows the default avatar.
      Glide.with(mPhoto.getContext())
          .load(face)
          .apply(RequestOptions.bitmapTransform(new CenterCrop())
              .placeholder(R.drawable.login_ic_account)
              .error(R.drawable.login_ic_account)
              .optionalCircleCrop())
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(mPhoto);
      // The avatar becomes tappable only when a face URL is present.
      if (!TextUtils.isEmpty(face)) {
        mPhoto.setOnClickListener(view -> showImageDetail(face));
      }
      mTvName.setText(loginData.getName());
      // With no department the label stays as laid out, without the prefix.
      if (null != loginData.getDept()) {
        mTvDept.setText("所在单位：" + loginData.getDept().getName());
      }
      // Set even when the user mode is null.
      mTvUserType.setText("人员类型：" + loginData.getUsermode());
    }
    mTvAppVersion.setText(BuildConfig.VERSION_NAME);
  }

  /**
   * Launches ImageActivity in mode 2 with the face URL as the link extra.
   */
  private void showImageDetail(String faceUrl) {
    Intent intent = new Intent(getActivity(), ImageActivity.class);
    intent.putExtra("data_type", 2);
    intent.putExtra("link", faceUrl);
    startActivity(intent);
  }

  /**
   * Gives the fragment an empty arguments Bundle, so getArguments is never null for this instance.
   */
  public static SelfinfoNewFragment newInstance() {
    SelfinfoNewFragment fragment = new SelfinfoNewFragment();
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
    return inflater.inflate(R.layout.fragment_self_info_new, container, false);
  }
}
