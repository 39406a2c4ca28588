/*
 * Shows a titled list of SelectData entries at the bottom of the screen and reports which entry
 * was tapped. The dialog keeps one list instance that it shares with its adapter: setDataList
 * refills that list in place, and resetView pushes the stored title and refreshes the adapter.
 * Changes made through the setters therefore appear only after resetView runs. initView must run
 * before resetView, because it creates the views and the adapter that resetView uses. Builder
 * gathers the same settings and applies them through these setters in build.
 */
package com.peldevio.safetymanagement.widget.bottomselect;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectDialog extends BottomDialog {

    private TextView mTvTitle;
    private ListView mListView;
    private String mTitleStr;
    private boolean mIsAutoDismiss = false;
    /**
     * Never reassigned; the adapter holds this same instance, which is why setDataList copies into
     * it instead of replacing it.
     */
    private List<SelectData> mDataList = new ArrayList<>();
    private CommonListAdapter<SelectData, BottomSelectAdapter.ContentHolder> mAdapter;
    private OnSelectListener mOnSelectListener;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_bottom_select;
    }

    @Override
    public void initView() {
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mListView = rootView.findViewById(R.id.lv_list);
        mAdapter = new BottomSelectAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mOnSelectListener != null) {
                    // The clicked position indexes mDataList directly, because the adapter is
                    // built on this list.
                    SelectData data = mDataList.get(position);
                    mOnSelectListener.onSelect(data.getId(), data);
                }
                // The listener is called before dismiss, so it runs whether or not auto-dismiss is
                // on.
                if (mIsAutoDismiss) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void resetView() {
        super.resetView();
        mTvTitle.setText(mTitleStr);
        mAdapter.notifyDataSetChanged();
    }

    public void setDataList(List<SelectData> dataList) {
        // Copies the entries out of dataList, which must not be null; later edits to the caller's
        // list do not reach the dialog.
        this.mDataList.clear();
        this.mDataList.addAll(dataList);
    }

    public List<SelectData> getDataList() {
        return mDataList;
    }

    public void setTitle(String title) {
        this.mTitleStr = title;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.mIsAutoDismiss = autoDismiss;
    }

    public interface OnSelectListener {
        void onSelect(int id, SelectData data);
    }

    public static class Builder {
        private String mTitleStr;
        private boolean mIsAutoDismiss;
        private OnSelectListener mOnSelectListener;
        private List<SelectData> mSelectDataList = new ArrayList<>();

        public Builder setDataList(List<SelectData> selectDataList) {
            this.mSelectDataList = selectDataList;
            return this;
        }

        public Builder setSelectListener(OnSelectListener selectListener) {
            this.mOnSelectListener = selectListener;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.mIsAutoDismiss = autoDismiss;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitleStr = title;
            return this;
        }

        public BottomSelectDialog build() {
            BottomSelectDialog dialog = new BottomSelectDialog();
            // The dialog copies this list, so the Builder's list can be changed afterwards without
            // affecting the dialog.
            dialog.setDataList(mSelectDataList);
            dialog.setOnSelectListener(mOnSelectListener);
            dialog.setTitle(mTitleStr);
            dialog.setAutoDismiss(mIsAutoDismiss);
            return dialog;
        }
    }
}
