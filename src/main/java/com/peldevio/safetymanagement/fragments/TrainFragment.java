/*
 * Lists a person's training records page by page with pull-to-refresh, with a radio group that
 * switches between the user's own department and all departments. The identity ID comes from the
 * arguments or, when that is empty, from the hosting PeopleActivity at the first query. queryTrain
 * asks for 20 rows of page mPageNum and merges the reply into mTrainList, which the adapter shows
 * with pass or fail icons. A pull from the top resets to page 1 and a pull from the bottom fetches
 * the next page. Tapping a row opens DetailActivity with that record as JSON.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.DetailActivity;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.adapter.DetailInfoAdapter;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdentityRequest;
import com.peldevio.safetymanagement.model.Train;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrainFragment extends BasePullFragment implements AdapterView.OnItemClickListener {

  private static final String ARG_IDENTIFY_ID = "identify_id";

  private PullToRefreshListView mListView;
  private DetailInfoAdapter mListAdapter;
  /**
   * One-based number of the next page to request; reset by pullFromStart and increased only after
   * a non-empty page.
   */
  private int mPageNum = 1;

  private List<Train> mTrainList = new ArrayList<>();

  private String mIdentifyId;

  private RadioGroup mRgSearchType;

  private TextView mTvError;

  public TrainFragment() {
    // Required empty public constructor
  }

  @Override
  public View setContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_model, container, false);
    // Created once without a parent and reused as the list header for messages.
    if (mTvError == null) {
      mTvError = (TextView) inflater.inflate(R.layout.list_error_item, null);
    }
    mIdentifyId = getArguments().getString(ARG_IDENTIFY_ID);
    return rootView;
  }

  @Override
  public void findViewById(View rootView) {
    // Reveals the search header that holds the department radio group.
    rootView.findViewById(R.id.ll_search_param_head).setVisibility(View.VISIBLE);
    mListView = rootView.findViewById(R.id.info_listview);
    mRgSearchType = rootView.findViewById(R.id.radio_group);
    mListAdapter = new DetailInfoAdapter<Train>(getContext(), mTrainList) {
      @Override
      public void bindData(ViewHolder holder, Train item) {
        holder.tvTitle.setText(item.getName());
        if (null != item.getDept()) {
          holder.tvText.setText(item.getDept().getName());
        }
        holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Only a flag exactly equal to the pass literal gets the pass icon; any other value,
        // including null, gets the fail icon.
        if ("合格".equals(item.getFlag())) {
          holder.ivIcon.setImageResource(R.drawable.main_ic_train_pass);
        } else {
          holder.ivIcon.setImageResource(R.drawable.main_ic_train_fail);
        }
      }
    };
    mListView.setAdapter(mListAdapter);
    mListView.setOnItemClickListener(this);

    // Selected before the listener is attached, so this default choice does not start a reload.
    mRgSearchType.check(R.id.rb_self_dept);

    mRgSearchType.setOnCheckedChangeListener((group, checkedId) -> onRadioCheckChange(group, checkedId));
  }

  @Override
  public PullEntity initPullToRefresh(View rootView) {
    return new PullEntity(mListView, true);
  }

  @Override
  public void pullFromStart() {
    // A top pull starts again from page 1 and removes any old message header.
    mPageNum = 1;
    mListView.getRefreshableView().removeHeaderView(mTvError);
    queryTrain();
  }

  @Override
  public void pullFromBottom() {
    // Requests mPageNum, which the last non-empty page already advanced.
    queryTrain();
  }

  public void pullComplete(PullToRefreshBase.Mode mode) {
    mListView.onRefreshComplete();
    if (mode != null) {
      mListView.setMode(mode);
    }
  }

  /**
   * Scrolls to the top, allows only a top pull and starts a refresh from the top programmatically.
   */
  private void refreshList() {
    mListView.getRefreshableView().scrollTo(0, 0);
    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    mListView.setRefreshing();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Raw positions count header views, so they are shifted. With one header, raw position 3 maps
    // to index 2, and a tap on the header itself (index -1) is ignored.
    position -= mListView.getRefreshableView().getHeaderViewsCount();
    if (position >= 0 && position < mTrainList.size()) {
      Train item = mTrainList.get(position);
      Intent intent = new Intent(getActivity(), DetailActivity.class);
      intent.putExtra("data_type", 2);
      // The detail screen receives the whole Train as Gson JSON, with data_type 2.
      intent.putExtra("data", new Gson().toJson(item));
      startActivity(intent);
    }
  }

  private void queryTrain() {
    if(TextUtils.isEmpty(mIdentifyId)) {//如果传入的标识为空，就从PeopleActivity获取identityId
      // The host must be a PeopleActivity; the result is stored, so later queries reuse it unless
      // it is still empty.
      mIdentifyId = ((PeopleActivity) getActivity()).getIdentity();
    }
    IdentityRequest identityRequest = new IdentityRequest();
    identityRequest.setSort("startTime");
    identityRequest.setAction("GetTrain");
    identityRequest.setIdentifyID(mIdentifyId);
    // "All" sends an empty department ID. Otherwise the logged-in user's department ID is sent, or
    // an empty ID when the user or department is unknown.
    boolean isAllDept = mRgSearchType.getCheckedRadioButtonId() == R.id.rb_all_dept;
    String deptId = "";
    if (!isAllDept) {
      if (BaseInfo.getUserInfo() != null && BaseInfo.getUserInfo().getDept() != null) {
        deptId = BaseInfo.getUserInfo().getDept().getId();
      }
    }
    identityRequest.setDepartID(deptId);
    // Page size is 20 rows.
    identityRequest.setRows(20);
    identityRequest.setPage(mPageNum);
    RequestClient.getRequestObservable(getRequestClient()
        .getApi()
        .getPersonTrains(identityRequest.getParams(true, true)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .as(bindLifecycle())
        .subscribe(entity -> {
          if (entity.getCode() == ResultPack.CODE_SUCCESS) {
            List<Train> listData = entity.getData();
            // Page 1 replaces the list; later pages append.
            if (1 == mPageNum) {
              mTrainList.clear();
            }
            if (null != listData) {
              mTrainList.addAll(listData);
            }
            if (null != listData && listData.size() > 0) {//更新页数，当前list都没有数据了，就说明不需要请求下一页
              mPageNum++;
            }
            // getCount is treated as the server's total. With a total of 45, the list holds 40
            // after two pages, so BOTH keeps load-more open; at 45 only the top pull remains.
            if (mTrainList.size() >= entity.getCount()) {
              this.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
              this.pullComplete(PullToRefreshBase.Mode.BOTH);
            }

            // An empty list shows the empty hint as a header; otherwise any header is removed.
            if (mTrainList.isEmpty()) {
              mTvError.setText(R.string.query_empty_hint);
              mListView.getRefreshableView().addHeaderView(mTvError);
            } else {
              mListView.getRefreshableView().removeHeaderView(mTvError);
            }
            mListAdapter.notifyDataSetChanged();
          } else {
            String error;
            if (entity.getCode() == ResultPack.CODE_FAIL) {//发生code错误，提示错误信息
              error = entity.getResultInfo();
            } else {
              error = RequestClient.convertErrorMessage(entity.getThrowable());
            }
            showToast(error);
            // A first-page failure clears the list and shows the error in the header; a later-page
            // failure keeps the loaded rows and the current mode.
            if (mPageNum == 1) {
              this.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
              mTrainList.clear();
              mTvError.setText(error);
              mListView.getRefreshableView().addHeaderView(mTvError);
              mListAdapter.notifyDataSetChanged();
            } else {
              this.pullComplete(null);
            }
          }
        }, e -> {
          // A stream error shows only a toast, leaving the list, page number and mode unchanged.
          showToast(RequestClient.convertErrorMessage(e));
          this.pullComplete(null);
        });
  }

  @Override
  public void onClick(View view) {

  }

  /**
   * Any change of selection reloads from the top, since queryTrain reads the checked button each
   * time.
   */
  private void onRadioCheckChange(RadioGroup group, int checkId) {
    refreshList();
  }

  /**
   * @param identifyId 要查询的人员的身份标识
   * @return A new instance of fragment TrainFragment.
   */
  public static TrainFragment newInstance(String identifyId) {
    // Stores the identity ID; an empty or null ID makes queryTrain ask the host PeopleActivity
    // instead.
    TrainFragment fragment = new TrainFragment();
    Bundle args = new Bundle();
    args.putString(ARG_IDENTIFY_ID, identifyId);
    fragment.setArguments(args);
    return fragment;
  }
}
