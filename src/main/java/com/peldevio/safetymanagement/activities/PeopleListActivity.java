/*
 * Searches persons either by identity id or by name, as chosen by the data_type extra ("identity"
 * or "name"), using the word extra. Results come in pages of 20 and are shown in a pull-to-refresh
 * list. Pull-down runs initData, which goes back to page 1, and pull-up runs doSearch for the next
 * page. mPersonList holds the persons, and mTypeList holds their converted rows for ItemAdapter,
 * in the same order, so a row index maps to a person. Tapping a row opens PeopleActivity with that
 * person's id and identity, then closes this screen.
 */
package com.peldevio.safetymanagement.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.ItemAdapter;
import com.peldevio.safetymanagement.base.BasePullActivity;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdentityRequest;
import com.peldevio.safetymanagement.http.request.NameRequest;
import com.peldevio.safetymanagement.model.ListType;
import com.peldevio.safetymanagement.model.Person;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 查询人员列表
 */

public class PeopleListActivity extends BasePullActivity {
    private PullToRefreshListView mListView;
    private ItemAdapter mListAdapter;
    private List<Person> mPersonList;
    private String mType;
    private String mWord;
    private LinearLayout mLyBack;
    /**
     * This is the next page to request, counted from 1. It goes up after each non-empty page and
     * is reset by initData.
     */
    private int mPageNum = 1;
    private static final int PAGE_SIZE = 20;

    /**
     * The adapter's rows, with one entry per person in mPersonList, kept in the same order.
     */
    private List<ListType> mTypeList;

    @Override
    protected void findViewById() {
        mPersonList = new ArrayList<>();
        mType = getIntent().getStringExtra("data_type");
        mWord = getIntent().getStringExtra("word");
        mTypeList = new ArrayList<>();
        // mPersonList was just created empty, so this loop adds nothing and the list starts blank
        // until the first search.
        for (Person person : mPersonList) {
            mTypeList.add(person.convertToType());
        }
        mListView = findViewById(R.id.select_listview);
        mLyBack = findViewById(R.id.ly_back_button);
        mListAdapter = new ItemAdapter(this,
                R.layout.list_dept_item, mTypeList, 2); //NOSONAR
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position includes the list's header views, so they are subtracted. With one
            // header, position 1 maps to person 0, and the range check ignores taps outside the
            // loaded persons.
            int index = position - mListView.getRefreshableView().getHeaderViewsCount();
            if ((index >= 0) && (index < mPersonList.size())) {
                Person person = mPersonList.get(index);
                Intent intent = new Intent(this, PeopleActivity.class);
                intent.putExtra("id", person.getID());
                intent.putExtra("identity", person.getIdentifyID());
                startActivity(intent);
                // Closing this screen means going back from PeopleActivity skips the search
                // results.
                finish();
            }
        });

        RxView.clicks(mLyBack)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .as(bindLifecycle())
                .subscribe(o -> onBackPressed());
    }

    @Override
    protected int initView() {
        return R.layout.activity_selection;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public PullEntity initPullToRefresh(View rootView) {
        return new PullEntity(mListView, true);
    }

    @Override
    public void pullFromStart() {
        initData();
    }

    @Override
    public void pullFromBottom() {
        // mPageNum already points past the last loaded page, so this fetches the next one.
        doSearch();
    }

    /**
     * A null mode only stops the spinner and leaves pull directions as they were.
     */
    public void pullComplete(PullToRefreshBase.Mode mode) {
        mListView.onRefreshComplete();
        if (mode != null) {
            mListView.setMode(mode);
        }
    }

    private void initData() {
        mPageNum = 1;
        doSearch();
    }

    private void doSearch() {
        Map<String, String> map = new HashMap<>();
        // For a data_type other than these two, the map stays empty and is still sent.
        if (mType.equals("identity")) {
            IdentityRequest request = new IdentityRequest();
            request.setAction("GetPersonsByIdentifyID");
            request.setIdentifyID(mWord);
            request.setRows(PAGE_SIZE);
            request.setPage(mPageNum);
            map = request.getParams(true, true);
        } else if (mType.equals("name")) {
            NameRequest request = new NameRequest();
            request.setAction("GetPersonsByName");
            request.setName(mWord);
            request.setRows(PAGE_SIZE);
            request.setPage(mPageNum);
            map = request.getParams(true, true);
        }

        RequestClient.getRequestObservable(getRequestClient().getApi().searchPerson(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(resultPack  -> {
                    if (resultPack.getCode() == ResultPack.CODE_SUCCESS) {
                        //成功
                        List<Person> persons = resultPack.getData();
                        if ((persons != null) && (persons.size() > 0)) {
                            // Page 1 replaces both lists, and later pages append to them, keeping
                            // the two lists in step.
                            if (1 == mPageNum) {
                                mPersonList.clear();
                                mTypeList.clear();
                                mPersonList.addAll(persons);
                                for (Person person : persons) {
                                    mTypeList.add(person.convertToType());
                                }
                                mListAdapter.notifyDataSetChanged();
                            } else if (persons.size() > 0) {
                                mPersonList.addAll(persons);
                                for (Person person : persons) {
                                    mTypeList.add(person.convertToType());
                                }
                                mListAdapter.notifyDataSetChanged();
                            }
                            if (persons.size() > 0) {
                                mPageNum++;
                            }

                            mListView.onRefreshComplete();
                            // The total loaded is compared with the server's count. For example,
                            // with a count of 45, pages 1 and 2 give 40 and keep BOTH, then page 3
                            // adds 5 to reach 45 and turns pull-up off.
                            if (mPersonList.size() >= resultPack.getCount()) {
                                pullComplete(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullComplete(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty or null page leaves the list, page number and mode
                            // unchanged.
                            pullComplete(null);
                        }
                    } else {
                        String msg;
                        // CODE_FAIL shows the server's message, and other codes convert their
                        // throwable to text.
                        if (resultPack.getCode() == ResultPack.CODE_FAIL) {
                            msg = resultPack.getResultInfo();
                        } else {
                            msg = RequestClient
                                    .convertErrorMessage(resultPack.getThrowable());
                        }
                        showToast(msg);
                        pullComplete(null);
                    }
                },e->{
                    // Errors on the stream itself are also shown, and they stop the spinner
                    // without changing the mode.
                    showToast(RequestClient.convertErrorMessage(e));
                    pullComplete(null);
                });
    }
}
