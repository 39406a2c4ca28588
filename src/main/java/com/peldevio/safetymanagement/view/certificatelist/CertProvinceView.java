/*
 * A single province tile: a FrameLayout holding a centered TextView inset by 5 pixels. setData
 * keeps the province so that getData can return it when the tile is clicked. The background and
 * text colour switch between two styles depending on whether the province has a URL.
 */
package com.peldevio.safetymanagement.view.certificatelist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.model.CertProvince;

public class CertProvinceView extends FrameLayout {

    private TextView mTvTitle;

    private CertProvince mData;

    public CertProvinceView(Context context) {
        super(context);
        init(context, null);
    }

    public CertProvinceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CertProvinceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvTitle.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(5, 5, 5, 5);
        addView(mTvTitle, params);
    }

    /**
     * Requires a non-null province, since it calls hasUrl and getName on it directly. With a URL,
     * the tile takes the normal background and border-coloured text; without one, it takes the
     * blocked background and gray text.
     */
    public void setData(CertProvince province) {
        mData = province;
        if (province.hasUrl()) {
            setBackgroundResource(R.drawable.cert_province_bg);
            mTvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.cert_province_normal_border));
        } else {
            setBackgroundResource(R.drawable.cert_province_block_bg);
            mTvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
        }
        mTvTitle.setText(province.getName());
    }

    /**
     * Returns the province from the last setData call, or null before the first one.
     */
    public CertProvince getData() {
        return mData;
    }
}
