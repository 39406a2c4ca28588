/*
 * Shows the content of one training record as a pull-to-refresh list. The record ID comes from the
 * arguments written by newInstance and is read in setContentView. findViewById hides the host's
 * top bar and attaches an adapter over mContentList. Each pull calls queryTrainContent, which
 * sends a GetRecordContent request on an IO thread, handles the reply on the main thread and turns
 * the payload into title and content rows through resolveData. Empty or failed results appear in a
 * reusable header TextView. After a non-empty load the pull mode becomes DISABLED, so the content
 * is loaded once.
 */
package com.peldevio.safetymanagement.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.adapter.TrainContentAdapter;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.model.TrainContent;
import com.peldevio.safetymanagement.model.TrainContentResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrainContentListFragment extends BasePullFragment {

  private static final String ARG_TRAIN_ID = "train_id";
  private PullToRefreshListView mListView;
  /**
   * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
   * rows.
   */
  private List<TrainContent> mContentList = new ArrayList<>();
  private TrainContentAdapter mListAdapter;

  private String mTrainId;

  /**
   * Single header view for the empty and error messages, added to and removed from the list header
   * as results change.
   */
  private TextView mTvError;

  public TrainContentListFragment() {
    // Required empty public constructor
  }

  @Override
  public View setContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_model, container, false);
    // Inflated without a parent so it can be used as a list header. The null check keeps the same
    // instance when the view is re-created, so removeHeaderView still finds it.
    if (mTvError == null) {
      mTvError = (TextView) inflater.inflate(R.layout.list_error_item, null);
    }
    // Requires arguments, which newInstance provides.
    mTrainId = getArguments().getString(ARG_TRAIN_ID);
    return rootView;
  }

  @Override
  public void findViewById(View rootView) {
    ((CommonFragmentActivity)getActivity()).mTopLladd.setVisibility(View.GONE);
    mListView = rootView.findViewById(R.id.info_listview);
    mListAdapter = new TrainContentAdapter<TrainContent>(getContext(), mContentList) {
      @Override
      public void bindData(ViewHolder holder, TrainContent item) {
        holder.tvTitle.setText(item.getTitle());
        // Non-empty content is shown with two ideographic spaces in front as a paragraph indent;
        // rows without content hide the text line.
        if(!TextUtils.isEmpty(item.getContent())) {
          holder.tvText.setVisibility(View.VISIBLE);
          holder.tvText.setText("　　"+item.getContent());
        } else {
          holder.tvText.setVisibility(View.GONE);
        }
      }
    };
    mListView.setAdapter(mListAdapter);
  }

  @Override
  public PullEntity initPullToRefresh(View rootView) {
    return new PullEntity(mListView, true);
  }

  @Override
  public void pullFromStart() {
    // Clears the old rows and any message header before reloading, so a stale message does not
    // stay above fresh data.
    mContentList.clear();
    mListView.getRefreshableView().removeHeaderView(mTvError);
    queryTrainContent();
  }

  @Override
  public void pullFromBottom() {
    // There is no paging here: a bottom pull repeats the full query, and the success path replaces
    // the list.
    queryTrainContent();
  }

  /**
   * Ends the refresh animation; a null mode keeps the current pull mode.
   */
  public void pullComplete(PullToRefreshBase.Mode mode) {
    mListView.onRefreshComplete();
    if (mode != null) {
      mListView.setMode(mode);
    }
  }

  private void queryTrainContent() {
    IdRequest idRequest = new IdRequest();
    idRequest.setSort("");
    idRequest.setAction("GetRecordContent");
    idRequest.setId(mTrainId);
    RequestClient.getRequestObservable(getRequestClient()
        .getApi()
        .getTrainRecordContent(idRequest.getParams(false, true)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .as(bindLifecycle())
        .subscribe(entity -> {
          // On success the list is always replaced, never appended.
          if (entity.getCode() == ResultPack.CODE_SUCCESS) {
            //解析数据,获取培训内容
            TrainContentResult result = entity.getData();
            if (null != result) {
              mContentList.clear();
              mContentList.addAll(resolveData(result));
              if (mContentList.size() > 0) {
                // Once content is present, further pulls are turned off.
                this.pullComplete(PullToRefreshBase.Mode.DISABLED);
                mListView.getRefreshableView().removeHeaderView(mTvError);
              } else {
                // An empty result leaves pull-from-start enabled so the user can retry, and shows
                // the empty hint.
                this.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                mTvError.setText(R.string.query_empty_hint);
                mListView.getRefreshableView().addHeaderView(mTvError);
              }
            } else {
              // A success code with no data shows the decode-error hint.
              this.pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
              mTvError.setText(R.string.decode_data_error);
              mListView.getRefreshableView().addHeaderView(mTvError);
            }
            mListAdapter.notifyDataSetChanged();
          } else {
            String error;
            // CODE_FAIL shows the server's message; any other code is converted from the attached
            // throwable.
            if (entity.getCode() == ResultPack.CODE_FAIL) {//发生code错误，提示错误信息
              error = entity.getResultInfo();
            } else {
              error = RequestClient.convertErrorMessage(entity.getThrowable());
            }
            showToast(error);
            // A failure keeps whatever pull mode was active, so the user can retry.
            this.pullComplete(null);
            mTvError.setText(error);
            mListView.getRefreshableView().addHeaderView(mTvError);
            mListAdapter.notifyDataSetChanged();
          }
        }, e -> {
          // A stream error only shows a toast and ends the refresh, leaving the list as it was.
          showToast(RequestClient.convertErrorMessage(e));
          this.pullComplete(null);
        });
  }

  /**
   * 解析培训内容数据
   */
  private List<TrainContent> resolveData(TrainContentResult result) {
    // Type 1 and type 2 payloads are parsed; any other type, or empty content, gives an empty
    // list.
    List<TrainContent> contentList = new ArrayList<>();
    if (result != null && !TextUtils.isEmpty(result.getContent())) {
      if (1 == result.getType()) {
        // The pipe is escaped because split takes a regex, and index 0 is skipped. For example,
        // "x|Fire|Exit" gives title rows "Fire" and "Exit".
        String[] txtArr = result.getContent().split("\\|");
        if (txtArr.length > 1) {
          for (int i = 1; i < txtArr.length; i++) {
            if (!TextUtils.isEmpty(txtArr[i])) {
              TrainContent content = new TrainContent();
              content.setTitle(txtArr[i]);
              contentList.add(content);
            }
          }
        }
      } else if (2 == result.getType()) {
        // Lines split only on CR LF pairs, so text separated by a bare LF stays as one line.
        String[] allContent = result.getContent().split("\\r\\n");
        if (allContent.length > 0) {
          for (int i = 0; i < allContent.length; i++) {
            String one = allContent[i].trim();
            if (!TextUtils.isEmpty(one)) {
              TrainContent content = new TrainContent();
              // "Aim:Safety" gives title "Aim" with content "Safety", and "a:b:c" drops "c".
              // Trailing empty parts are removed, so "Aim:" has no content, and a line of only
              // colons gives length 0 and is skipped.
              String[] temp = one.split(":");
              if (temp.length > 0) {
                content.setTitle(temp[0]);
                if (temp.length > 1) {
                  content.setContent(temp[1]);
                }
                contentList.add(content);
              }
            }
          }
        }
      }
    }
    return contentList;
  }

  @Override
  public void onClick(View v) {

  }

  /**
   * @param trainId 培训记录ID
   */
  public static TrainContentListFragment newInstance(String trainId) {
    // Stores the record ID for setContentView to read.
    TrainContentListFragment fragment = new TrainContentListFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TRAIN_ID, trainId);
    fragment.setArguments(args);
    return fragment;
  }
}
