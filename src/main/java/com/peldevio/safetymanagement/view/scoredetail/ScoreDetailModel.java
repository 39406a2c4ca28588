/*
 * Holds the data side of the score detail screen. It fills the shared header from the passed
 * ScorePerson, keeps that person's department list for the picker, and builds the paged request
 * for score entries. The header and list are the instances the activity created, so writes here
 * are seen by the adapter and the presenter.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import android.content.Context;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.view.scoremanager.ScorePerson;
import com.peldevio.safetymanagement.view.scoremanager.model.result.RawScoreDept;
import com.peldevio.safetymanagement.widget.bottomselect.SelectData;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreDetailModel {

    private BaseApplication mApplication;

    private RequestClient mRequestClient;

    private DetailHead mHeadData;

    private List<ScoreDetail> mDetailList;

    private List<RawScoreDept> mDeptList;

    public ScoreDetailModel(Context context, RequestClient requestClient,
                            DetailHead headData, List<ScoreDetail> detailList) {
        // Keeps the application context, cast to BaseApplication, rather than the activity passed
        // in.
        mApplication = (BaseApplication) context.getApplicationContext();
        mRequestClient = requestClient;
        mHeadData = headData;
        mDetailList = detailList;
    }

    /**
     * The presenter calls this from its own onDestroy; after it runs, getDataList would throw a
     * NullPointerException on the cleared client.
     */
    protected void onDestroy() {
        mHeadData = null;
        mDetailList = null;
        mRequestClient = null;
        mApplication = null;
    }

    protected void initData(ScorePerson person) {
        mHeadData.setDeptId(person.getDeptId());
        mHeadData.setDeptName(person.getDeptName());
        mHeadData.setStdId(person.getId());
        mHeadData.setStdIdentify(person.getIdentifyId());
        mHeadData.setStdName(person.getName());
        mHeadData.setStdRole(person.getRoleName());
        mDeptList = person.getDeptList();
    }

    /**
     * pageNum starts at 1 and rows is fixed at 20, so page 2 asks for entries 21 to 40. The dates
     * come from the header's remote search strings, and BaseInfo adds account fields to the map
     * before the call.
     */
    protected Observable<BaseResult<ScoreDetailResult>> getDataList(DetailHead headData, int pageNum) {
        Map args = new HashMap<>();
        args.put("action", "GetIntegralDetails");
        args.put("personId", headData.getStdId());
        args.put("deptId", headData.getDeptId());
        args.put("startDate", headData.getRemoteSearchStart());
        args.put("endDate", headData.getRemoteSearchEnd());
        args.put("page", "" + pageNum);
        args.put("rows", "20");
        BaseInfo.insertAccountInfo(args);
        return mRequestClient.getApi().getPersonScoreDetail(args);
    }

    /**
     * Each option's id is its index in the department list. onDeptChange receives the picked
     * position and reads the same index through getRawDept. initData must have run first, because
     * mDeptList is null until then.
     */
    protected List<SelectData> getDeptSelectList() {
        List<SelectData> list = new ArrayList<>();
        for (int i = 0; i < mDeptList.size(); i++) {
            RawScoreDept dept = mDeptList.get(i);
            list.add(new SelectData(i, dept.getName()));
        }
        return list;
    }

    protected RawScoreDept getRawDept(int pos) {
        return mDeptList.get(pos);
    }
}
