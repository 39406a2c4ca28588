/*
 * Builds the request for one page of people, calls the score-person API and maps each raw row to a
 * ScorePerson. It also supplies the two search types. It shares the ScoreSearchParams instance
 * with the presenter and reads its type and word twice: once to choose which request field carries
 * the word, and again during conversion to pick the unit each person is shown under. onDestroy
 * drops both references.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import android.content.Context;
import android.text.TextUtils;

import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.utils.ObjectUtils;
import com.peldevio.safetymanagement.view.scoremanager.model.result.RawScoreDept;
import com.peldevio.safetymanagement.view.scoremanager.model.result.RawScorePerson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreManagerModel {

    private RequestClient mRequestClient;
    private ScoreSearchParams mSearchParams;

    public ScoreManagerModel(Context context, RequestClient requestClient, ScoreSearchParams searchParams) {
        mRequestClient = requestClient;
        mSearchParams = searchParams;
    }

    protected void onDestroy() {
        mSearchParams = null;
        mRequestClient = null;
    }

    protected void initData() {

    }

    /**
     * Each request asks for 20 rows of the given 1-based page. Type 1 sends the word as a
     * person-name filter, and any other type sends it as a unit-name filter; the word may be
     * empty. BaseInfo adds the account fields, and the raw list in the response is mapped through
     * convertRawList.
     */
    protected Observable<BaseResult<List<ScorePerson>>> getDataList(ScoreSearchParams searchParams, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "GetPersonsByInfo");
        params.put("page", page + "");
        params.put("rows", "20");
        if (searchParams.getType() == 1) {
            params.put("PersonName", searchParams.getWord());
        } else {
            params.put("departName", searchParams.getWord());
        }
        BaseInfo.insertAccountInfo(params);
        return mRequestClient.getApi().getScorePerson(params)
                .map(result -> ObjectUtils.convertResult(result, this::convertRawList));
    }

    /**
     * A null raw list stays null, which the presenter treats like an empty page. Each person with
     * at least one unit takes the unit id, unit name, role and score from one chosen unit. A
     * person with no units has those left unset, and the adapter and onItemClick then treat that
     * person as having no unit and no role.
     */
    private List<ScorePerson> convertRawList(List<RawScorePerson> rawList) {
        if (rawList == null) return null;
        List<ScorePerson> list = new ArrayList<>();
        RawScoreDept targetDept;
        for (RawScorePerson rawPerson : rawList) {
            ScorePerson scorePerson = new ScorePerson();
            scorePerson.setId(rawPerson.getId());
            scorePerson.setName(rawPerson.getName());
            scorePerson.setIdentifyId(rawPerson.getIdentifyId());
            if(rawPerson.getDeptList() != null && !rawPerson.getDeptList().isEmpty()){
                // when searching by unit, prefer the first unit whose name matches the search word
                if (mSearchParams.getType() == 2 && !TextUtils.isEmpty(mSearchParams.getWord())) {
                    // Reset for every person so that a match found for the previous person never
                    // carries over.
                    targetDept = null;
                    for(RawScoreDept dept : rawPerson.getDeptList()){
                        if(!TextUtils.isEmpty(dept.getName()) && dept.getName().contains(mSearchParams.getWord())){
                            targetDept = dept;
                            break;
                        }
                    }
                } else {
                    targetDept = null;
                }
                // When no unit name contains the word, or the search is not by unit, the first
                // unit is used. For example, with the word B and units A Co and B Co, B Co is
                // chosen; with the word Z, A Co is chosen.
                if(targetDept == null){
                    targetDept = rawPerson.getDeptList().get(0);
                }
                scorePerson.setDeptId(targetDept.getId());
                scorePerson.setDeptName(targetDept.getName());
                scorePerson.setRoleName(targetDept.getRoleName());
                scorePerson.setRoleId(targetDept.getRoleId());
                scorePerson.setScore(targetDept.getScore());
                // The person keeps the full unit list in a list of its own, not the raw object's
                // list.
                scorePerson.setDeptList(new ArrayList<>(rawPerson.getDeptList()));
            }
            list.add(scorePerson);
        }
        return list;
    }

    /**
     * The type values 1 and 2 are the ones that getDataList and convertRawList test for.
     */
    protected List<SelectType> getSearchTypeSelect() {
        List<SelectType> list = new ArrayList<>();
        list.add(new SelectType(1, "姓名搜索"));
        list.add(new SelectType(2, "单位搜索"));
        return list;
    }
}
