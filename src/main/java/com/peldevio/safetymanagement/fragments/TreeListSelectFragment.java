/*
 * Lets the user pick a department from a tree stored in the local LiteOrm database and returns the
 * choice to the calling activity. The tree is one flat list, mDeptList, in which each Dept carries
 * a level. Expanding a node inserts its children right after it, and collapsing removes the run of
 * deeper entries that follows it. A tap toggles a node and a long press selects it. Selecting sets
 * the activity result and finishes the activity.
 */
package com.peldevio.safetymanagement.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.NodeTreeAdapter;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.model.Dept;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.LinkedList;
import java.util.List;

public class TreeListSelectFragment extends BaseFragment {

    private static String ARG_TYPE = "select_type";
    private static String ARG_IDENTITY = "identity";
    private ListView mTreeListView;
    private NodeTreeAdapter mAdapter;
    private DataBase mDB = BaseApplication.liteDataBase;
    /**
     * The flat list of visible rows handed to the adapter; each change to it is followed by
     * notifyDataSetChanged.
     */
    private LinkedList<Dept> mDeptList = new LinkedList<>();

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_select, container, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViewById(View view) {
        mTreeListView = view.findViewById(R.id.select_listview);
        setListViewAdapter();
    }

    private void setListViewAdapter() {
        mAdapter = new NodeTreeAdapter(getActivity(), mTreeListView, mDeptList);
        mAdapter.setOnTreeItemClickListener(new NodeTreeAdapter.OnTreeItemClickListener() {
            @Override
            public void onClick(Dept selectModel, int position) {
                expandOrCollapse(selectModel, position);
                // A tap on a leaf changes nothing in expandOrCollapse, so the toast tells the user
                // that a long press selects.
                if (!selectModel.hasChild()) {
                    Toast.makeText(getActivity(),"请长按选择部门",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAdapter.setOnTreeItemLongClickListener(new NodeTreeAdapter.OnTreeItemLongClickListener() {
            @Override
            public boolean onLongClick(Dept model, int position) {
                onSelected(model.getName(), model.getId());
                // Returning true consumes the long press so it does not also count as a tap.
                return true;
            }
        });
        mTreeListView.setAdapter(mAdapter);
        /*
         *初始化加载第一级部门
         */
        List<Dept> list = getChildListWithInfo("-1", -1);
        if (list != null && list.size() > 0) {
            mDeptList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void expandOrCollapse(Dept model, int position) {
        if (model != null && model.hasChild()) {//有子部门
            if (model.isExpand()) {//折叠
                int level = model.getLevel();
                List<Dept> removeList = new LinkedList<>();
                // Walks forward from the row after the node while levels stay deeper. With the
                // node at level 1 in row 3, rows 4 and 5 at levels 2 and 3, and row 6 at level 1,
                // rows 4 and 5 are removed and the walk stops at row 6.
                int i = position + 1;
                for (; i < mDeptList.size(); i++) {
                    Dept temp = mDeptList.get(i);
                    if (temp.getLevel() > level) {
                        removeList.add(temp);
                        continue;
                    } else {
                        break;
                    }
                }
                //折叠，是将所有子孙删除
                mDeptList.removeAll(removeList);
            } else {//展开
                if (model.hasChild()) {
                    List<Dept> childList = getChildListWithInfo(model.getId(), model.getLevel());
                    // Children are queried afresh on each expand, so descendants that were open
                    // before a collapse come back collapsed.
                    mDeptList.addAll(position + 1, childList);
                }
            }
            // The flag flips only after the list change, so isExpand() above still reports the
            // state before the tap.
            model.setExpand(!model.isExpand());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取指定id的子部门
     */
    private List<Dept> getChildList(String parentid) {
        // An empty or null parent id returns null rather than an empty list; callers check for
        // null.
        if (TextUtils.isEmpty(parentid)) {
            return null;
        }
        QueryBuilder qb = new QueryBuilder(Dept.class)
                .where("parentid=?", new String[]{parentid})
                .appendOrderAscBy("sortOrder");
        return mDB.query(qb);
    }

    /**
     * 获取指定id的子部门,并且给每个部门获取是否有子部门
     */
    private List<Dept> getChildListWithInfo(String parentid, int parentLevel) {
        List<Dept> deptList = getChildList(parentid);
        if (deptList != null) {
            for (Dept dept : deptList) {
                dept.setLevel(parentLevel + 1);
                // hasChild is found by one extra child query per department, so loading n siblings
                // runs n + 1 queries.
                List<Dept> childDeptList = getChildList(dept.getId());
                if (childDeptList != null && childDeptList.size() > 0) {
                    dept.setHasChild(true);
                } else {
                    dept.setHasChild(false);
                }
            }
        }
        return deptList;
    }

    private void onSelected(String name, String id) {
        Intent intent = new Intent();
        intent.putExtra("data_type", 2);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        // The caller receives the name and id extras with RESULT_OK, and the picker closes right
        // away.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * No arguments are stored; the bundle stays empty.
     */
    public static TreeListSelectFragment newInstance() {
        TreeListSelectFragment fragment = new TreeListSelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
