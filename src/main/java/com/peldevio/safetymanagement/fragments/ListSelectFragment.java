/*
 * Shows every UserType row stored in the local database as a pick list and returns the chosen
 * entry to the caller. findViewById converts each row to a ListType and binds them to an
 * ItemAdapter. A tap sets RESULT_OK with data_type 1, the entry's name and its code as "id", then
 * finishes the host activity.
 */
package com.peldevio.safetymanagement.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.ItemAdapter;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.model.ListType;
import com.peldevio.safetymanagement.model.UserType;
import com.litesuits.orm.db.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class:ListSelectFragment
 * @Description:查询列表选择上来的通用列表
 */
public class ListSelectFragment extends BaseFragment {

    //数据库对象
    private DataBase mDB = BaseApplication.liteDataBase;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_select, container, false);
    }

    @Override
    public void findViewById(View view) {
        List<ListType> listTypes = new ArrayList<>();
        // Reads the whole UserType table each time the view is built; an empty table gives an
        // empty list.
        List<UserType> userTypes = mDB.queryAll(UserType.class);
        for (UserType item : userTypes) {
            listTypes.add(item.convertToType());
        }
        ListView listView = view.findViewById(R.id.select_listview);
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.list_dept_item, listTypes, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // This ListView has no header views, so the position indexes listTypes directly.
            ListType listType = listTypes.get(position);
            Intent intent = new Intent();
            intent.putExtra("data_type", 1);
            intent.putExtra("name", listType.getName());
            intent.putExtra("id", listType.getCode());
            // The result goes to whoever started the host activity for a result, and finish() then
            // returns control to it.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });

    }

    @Override
    public void onClick(View v) {
    }

    public static ListSelectFragment newInstance() {
        ListSelectFragment fragment = new ListSelectFragment();
        // The bundle is empty; this fragment needs no arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
