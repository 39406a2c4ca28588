/*
 * Creates the empty shared list and the adapter bound to it, so the activity can hand the same
 * list to the presenter.
 */
package com.peldevio.safetymanagement.view.listselect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ListSelectModule {

    public static List<SelectItem> provideDataList() {
        return new ArrayList<>();
    }

    public static ListSelectAdapter provideAdapter(Context context, List<SelectItem> dataList) {
        return new ListSelectAdapter(context, dataList);
    }

}
