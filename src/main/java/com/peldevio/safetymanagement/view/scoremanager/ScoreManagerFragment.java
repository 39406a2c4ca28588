/*
 * Shows a paged list of people with scores that can be searched by person name or by unit name.
 * setContentView builds the search params, head flag, person list and adapter from
 * ScoreManagerModule and hands the same instances to the presenter, so the presenter's edits to
 * the list and flag show through the adapter. The search icon, the keyboard search key and the
 * AddScore event all go through doSearch, which empties the list and starts a refresh from the
 * top. The pull callbacks ask the presenter for a page, and the presenter answers through
 * pullComplete, showToast and goPersonDetail.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.enums.EventBusEnum;
import com.peldevio.safetymanagement.view.scoredetail.ScoreDetailActivity;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreManagerFragment extends BasePullFragment {

    private LinearLayout mLlSearchType;
    private TextView mTvSearchType;
    private EditText mEtInput;
    private ImageView mIvSearch;
    private PullToRefreshRecyclerView mPrvList;

    private ScoreManagerPresenter mPresenter;
    private ScoreManagerAdapter mAdapter;
    private ScoreSearchParams mSearchParams;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_manager, container, false);
        // findViewById, the pull callbacks and the click handlers all read these fields, so they
        // are created here with the view.
        mSearchParams = ScoreManagerModule.provideSearchParams();
        ListHead headData = ScoreManagerModule.provideListHeadData();
        List<ScorePerson> personList = ScoreManagerModule.providePersonList();
        mAdapter = ScoreManagerModule.provideManagerAdapter(getActivity(), personList, headData);
        mPresenter = new ScoreManagerPresenter(this,getRequestClient(), mSearchParams, headData, personList, mAdapter);
        // The subscription lives as long as the view: it is registered here and unregistered in
        // onDestroyView, so AddScore events only reach a fragment that has views to update.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void findViewById(View rootView) {
        mLlSearchType = rootView.findViewById(R.id.ll_search_type);
        mTvSearchType = mLlSearchType.findViewById(R.id.tv_search_type);
        mEtInput = rootView.findViewById(R.id.et_search);
        mIvSearch = rootView.findViewById(R.id.iv_search);
        mPrvList = rootView.findViewById(R.id.prv_list);
        mLlSearchType.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        // Only the keyboard's search action starts a search. Returning false leaves the editor's
        // default handling of the action in place.
        mEtInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
            }
            return false;
        });

        // Starts in name search and syncs the label, hint and box text to the params before the
        // first load.
        mSearchParams.setType(1);
        setSearchTypeShow();

        mPrvList.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mPrvList.getRefreshableView().setNestedScrollingEnabled(false);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_item_decoration_line));
        mPrvList.getRefreshableView().addItemDecoration(decoration);

        // The presenter uses the clicked position as an index into the shared person list to
        // choose the toast or the detail screen.
        mAdapter.setOnItemClickListener((view, position) -> {
            mPresenter.onItemClick(position);
        });

        mPrvList.getRefreshableView().setAdapter(mAdapter);

    }

    @Override
    public PullEntity initPullToRefresh(View rootView) {
        return new PullEntity(mPrvList, true);
    }

    @Override
    public void pullFromStart() {
        // Only a pull from the top copies the typed text into the params. Loading more keeps the
        // word the first page was fetched with, so the later pages match the earlier ones.
        mSearchParams.setWord(mEtInput.getText().toString());
        mPresenter.getDataList(true);
    }

    @Override
    public void pullFromBottom() {
        // false keeps the presenter's page counter, so the next page after those already shown is
        // requested.
        mPresenter.getDataList(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_search_type:
                showSearchTypeSelect(mPresenter.getSearchTypeSelect());
                break;
            case R.id.iv_search:
                doSearch();
                break;
        }
    }

    protected void exitView() {
        getActivity().finish();
    }

    protected void goPersonDetail(ScorePerson person) {
        Intent intent = new Intent(getActivity(),ScoreDetailActivity.class);
        intent.putExtra("data",person);
        startActivity(intent);
    }

    /**
     * Called by the presenter after every request to end the refresh animation. PULL_FROM_START
     * turns off loading more once every row is loaded, BOTH allows it, and null keeps the current
     * mode after an error.
     */
    public void pullComplete(PullToRefreshBase.Mode mode) {
        mPrvList.onRefreshComplete();
        if (mode != null) mPrvList.setMode(mode);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in setContentView, so events stop before the views go away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Lets the presenter drop its model and its reference to this fragment.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Type 1 gets the name labels, and any other type gets the unit labels. The stored word is put
     * back into the box with the cursor at its end: a three-character word puts the cursor at 3,
     * and an empty or null word gives an empty box with the cursor at 0.
     */
    public void setSearchTypeShow(){
        if (mSearchParams.getType() == 1){
            mTvSearchType.setText("姓名搜索");
            mEtInput.setHint("输入人员姓名搜索");
        }else{
            mTvSearchType.setText("单位搜索");
            mEtInput.setHint("输入单位名称搜索");
        }
        mEtInput.setText(TextUtils.isEmpty(mSearchParams.getWord())? "" : mSearchParams.getWord());
        mEtInput.setSelection(TextUtils.isEmpty(mSearchParams.getWord())? 0: mSearchParams.getWord().length());
    }

    /**
     * Shows a dropdown under the type selector listing the given types. Picking one tells the
     * presenter, which sets the type, clears the word and relabels the fields through
     * setSearchTypeShow, and then the popup closes. Picking a type does not start a search.
     */
    public void showSearchTypeSelect(List<SelectType> list) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_list_select, null);
        final PopupWindow popupWindow = new PopupWindow(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = popView.findViewById(R.id.rv_root);
        SelectTypeAdapter adapter = new SelectTypeAdapter(getActivity(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_item_decoration_line));
        recyclerView.addItemDecoration(decoration);

        adapter.setOnItemClickListener((holder, position, viewType) -> {
            mPresenter.onSearchTypeChange(list.get(position).getType());
            popupWindow.dismiss();
        });

        recyclerView.setAdapter(adapter);

        popupWindow.setOnDismissListener(() -> {
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.white)));
        // setElevation exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) popupWindow.setElevation(10);
        // Focusable and outside-touchable let a tap outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(mLlSearchType);
    }

    /**
     * Hides the keyboard and drops focus from the box, then scrolls to the top and empties the
     * list so old results disappear at once. It then forces pull-from-start mode and starts a
     * refresh from the top, which reloads page 1 with the current word.
     */
    private void doSearch() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mPrvList.getWindowToken(), 0);
        }
        mEtInput.clearFocus();
        mPrvList.getRefreshableView().scrollToPosition(0);
        mPresenter.clearList();
        // The mode is set before setRefreshing so this refresh counts as a pull from the start,
        // even when the list was in BOTH mode.
        mPrvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPrvList.setRefreshing();
    }

    /**
     * The arguments bundle is empty; the fragment needs no input to start.
     */
    public static ScoreManagerFragment newInstance() {
        Bundle args = new Bundle();
        ScoreManagerFragment fragment = new ScoreManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventBusEnum action) {
        if (EventBusEnum.AddScore.equals(action)) {
            doSearch();
        }
    }
}
