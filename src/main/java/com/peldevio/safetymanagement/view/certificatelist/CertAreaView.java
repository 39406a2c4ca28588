/*
 * A vertical card that shows a group title and, under it, that group's provinces as fixed-size
 * tiles laid out in rows. The number of tiles per row comes from the screen width once, at
 * construction. setData replaces every row while keeping the title, which is the first child. Tile
 * clicks arrive in onClick, which passes the tile's province to the registered
 * OnProvinceClickListener.
 */
package com.peldevio.safetymanagement.view.certificatelist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.model.CertArea;
import com.peldevio.safetymanagement.model.CertProvince;
import com.peldevio.safetymanagement.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The title TextView always stays at child index 0, and the generated rows follow it, so a rebuild
 * can remove everything from index 1 on.
 */
public class CertAreaView extends LinearLayout implements View.OnClickListener {

    private TextView mTvTitle;
    private int provHeight;
    private int provWidth;
    private int provMargin;
    /**
     * The number of tiles per row, never less than 1, so the row arithmetic in addProvinceViews
     * never divides by zero.
     */
    private int maxLineCount;

    /**
     * Holds the tiles of the current data in display order, and addProvinceViews slices it into
     * rows.
     */
    private List<CertProvinceView> mProvinceViews = new ArrayList<>();

    public CertAreaView(Context context) {
        super(context);
        init(context, null);
    }

    public CertAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CertAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private OnProvinceClickListener mOnProvinceClickListener;

    public void setOnProvinceClickListener(OnProvinceClickListener onProvinceClickListener) {
        mOnProvinceClickListener = onProvinceClickListener;
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setPadding(Tools.dp2px(context, 15), Tools.dp2px(context, 20),
                Tools.dp2px(context, 15), Tools.dp2px(context, 20));
        setBackgroundResource(R.color.white);

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color_black));
        mTvTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mTvTitle, params);

        calcSize(context);
    }

    /**
     * Uses the full screen width minus this view's 15dp side padding. For example, with 990px
     * left, a 200px tile and a 10px margin, each slot needs 220px, so 990 / 220 = 4 tiles per row.
     */
    private void calcSize(Context context) {
        provHeight = getResources().getDimensionPixelSize(R.dimen.cert_province_height);
        provWidth = getResources().getDimensionPixelSize(R.dimen.cert_province_width);
        provMargin = getResources().getDimensionPixelSize(R.dimen.cert_province_margin);
        int space = Tools.dp2px(context, 15);
        maxLineCount = (Tools.getScreenWidth(context) - space * 2) / (provWidth + provMargin * 2);
        if (maxLineCount <= 0)
            maxLineCount = 1;
    }

    /**
     * Rebuilds the tiles from scratch on each call, so calling it again with new data leaves no
     * old rows behind.
     */
    public void setData(CertArea area) {
        mTvTitle.setText(area.getGroup());
        mProvinceViews.clear();
        if (getChildCount() > 1)
            removeViews(1, getChildCount() - 1);
        if (area.getChild() != null && area.getChild().size() > 0) {
            for (CertProvince prov : area.getChild()) {
                // Null entries get no tile, so CertProvinceView.setData never receives null.
                if (prov == null)
                    continue;
                CertProvinceView view = new CertProvinceView(getContext());
                view.setData(prov);
                mProvinceViews.add(view);
            }
            addProvinceViews();
        }
        requestLayout();
    }

    /**
     * Groups the tiles into horizontal rows of at most maxLineCount.
     */
    private void addProvinceViews() {
        if (mProvinceViews.size() <= 0) return;
        int number = mProvinceViews.size();
        // Rounds up. With 10 tiles and 4 per row, (10 + 3) / 4 = 3 rows holding tiles 0-3, 4-7 and
        // 8-9.
        int line = (number + maxLineCount - 1) / maxLineCount;
        for (int i = 0; i < line; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(HORIZONTAL);
            // The upper bound is clamped to the list size, so the last row may be shorter.
            for (int j = i * maxLineCount; j < Math.min((i + 1) * maxLineCount, mProvinceViews.size()); j++) {
                CertProvinceView view = mProvinceViews.get(j);
                LayoutParams params = new LayoutParams(provWidth, provHeight);
                params.setMargins(provMargin, 0, provMargin, 0);
                view.setOnClickListener(this);
                layout.addView(view, params);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The 20 here is raw pixels, not converted from dp.
            params.setMargins(0, 20, 0, 0);
            addView(layout, params);
        }
    }

    @Override
    public void onClick(View view) {
        // Only tile clicks are forwarded, and nothing happens if no listener has been set.
        if (view instanceof CertProvinceView) {
            CertProvince prov = ((CertProvinceView) view).getData();
            if (mOnProvinceClickListener != null)
                mOnProvinceClickListener.onProvinceClick(prov);
        }
    }

    public interface OnProvinceClickListener {
        void onProvinceClick(CertProvince prov);
    }
}
