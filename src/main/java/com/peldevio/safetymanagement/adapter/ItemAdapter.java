package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.model.ListType;

import java.util.List;

/**
 * Plain pick list: one row a ListType, showing its name. The list is kept by reference.
 */
public class ItemAdapter extends CommonListAdapter<ListType, ItemAdapter.ContentHolder> {

    /**
     * @param type the kind of list, 1 for user types and 2 for persons; both rows show only the
     *             name (a person's name already carries the department).
     */
    public ItemAdapter(Context context, int resId, List<ListType> list, int type) {
        super(resId, context, list);
    }

    @Override
    public ContentHolder getViewHolder(View convertView) {
        return new ContentHolder(convertView);
    }

    @Override
    public void initContentView(ContentHolder holder, int position, ListType item) {
        holder.tvName.setText(item.getName());
    }

    public class ContentHolder extends CommonListViewHolder {
        private TextView tvName;

        public ContentHolder(View convertView) {
            super(convertView);
            tvName = convertView.findViewById(R.id.tv_name);
        }
    }
}
