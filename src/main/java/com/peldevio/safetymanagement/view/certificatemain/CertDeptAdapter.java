/*
 * Binds each CertDept to a recycler_item_cert_dept row, showing its name, an icon that cycles
 * through three drawables by row position, and a background chosen by whether the item has
 * children. The base adapter calls getContentHolder to wrap each row and initContentView to fill
 * it. The list it draws is the one passed to the constructor, which the presenter refills in place
 * before notifying.
 */
package com.peldevio.safetymanagement.view.certificatemain;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.CommonRecyclerOneAdapter;
import com.peldevio.safetymanagement.adapter.CommonRecyclerViewHolder;
import com.peldevio.safetymanagement.model.CertDept;

import java.util.List;

public class CertDeptAdapter extends CommonRecyclerOneAdapter<CertDept, CertDeptAdapter.ContentHolder> {

    public CertDeptAdapter(Context context, List<CertDept> datas) {
        super(context, datas, R.layout.recycler_item_cert_dept);
    }

    @Override
    public void initContentView(ContentHolder holder, int position, CertDept cert) {
        holder.tvTitle.setText(cert.getName());

        // Icons repeat every three rows: position 0 gets icon 1, 1 gets icon 2, 2 gets icon 3, and
        // 3 wraps back to icon 1.
        switch (position % 3) {
            case 1:
                holder.ivIcon.setImageResource(R.drawable.cert_dept_icon_2);
                break;
            case 2:
                holder.ivIcon.setImageResource(R.drawable.cert_dept_icon_3);
                break;
            default:
                holder.ivIcon.setImageResource(R.drawable.cert_dept_icon_1);
                break;
        }

        // Items with children, which the activity opens as a sub-list, get a different background
        // from leaf items, which it opens as a link.
        if (cert.isHasChild()) {
            holder.ivBg.setImageResource(R.drawable.cert_dept_bg_1);
        } else {
            holder.ivBg.setImageResource(R.drawable.cert_dept_bg_2);
        }
    }

    @Override
    protected ContentHolder getContentHolder(View view) {
        return new ContentHolder(view);
    }

    public class ContentHolder extends CommonRecyclerViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private ImageView ivBg;

        public ContentHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            ivBg = v.findViewById(R.id.iv_bg);
            ivIcon = v.findViewById(R.id.iv_icon);
        }
    }
}
