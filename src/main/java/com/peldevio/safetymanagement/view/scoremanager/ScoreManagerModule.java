/*
 * Static factories for the screen's shared objects. The search params start at type 1, name
 * search. The adapter is built on the very list and head instances passed in, which the fragment
 * also gives to the presenter so they stay in sync.
 */
package com.peldevio.safetymanagement.view.scoremanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ScoreManagerModule {

    public static ScoreSearchParams provideSearchParams() {
        ScoreSearchParams searchParams = new ScoreSearchParams();
        searchParams.setType(1);
        return searchParams;
    }

    public static ListHead provideListHeadData(){
        return new ListHead();
    }

    public static List<ScorePerson> providePersonList() {
        return new ArrayList<>();
    }

    public static ScoreManagerAdapter provideManagerAdapter(Context context, List<ScorePerson> personList, ListHead headData) {
        return new ScoreManagerAdapter(context, personList, headData);
    }
}
