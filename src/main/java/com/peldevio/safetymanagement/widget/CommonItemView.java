/*
 * Builds a LinearLayout row from an inflated layout holding a left icon, a left text, a right text
 * and a right image. The constructors that take an AttributeSet style these child views from XML
 * attributes after inflation. The single-argument constructor skips that step, so the children
 * keep their layout defaults. The public setters change the text, colour, visibility and selected
 * state later. The flag that stores the right image's visibility is set both by an attribute and
 * by setRightArrowVisibility.
 */
package com.peldevio.safetymanagement.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;

public class CommonItemView extends LinearLayout {

    private ImageView mLeftImage;
    private TextView mRightText;
    private ImageView mRightArrow;
    private TextView mLeftText;
    private boolean mShowRightArrow = false;
    private Context mContext;

    public CommonItemView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initAttrs(attrs);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
        initAttrs(attrs);
    }

    private void initViews() {
        // The row asks to fill its parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root makes the layout's views children of this row, so the
        // findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.common_item_view_layout, this);
        mLeftImage = findViewById(R.id.common_item_left_image);
        mRightText = findViewById(R.id.common_item_right_text);
        mRightArrow = findViewById(R.id.common_item_right_arrow);
        mLeftText = findViewById(R.id.common_item_tips);
    }

    private void initAttrs(AttributeSet attrs) {
        // Attributes are read from the common_item styleable. The array must stay open until every
        // value is read and is recycled afterwards.
        TypedArray attrArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.common_item);

        // 填充背景
        int background = attrArray.getResourceId(R.styleable.common_item_item_background,
                R.drawable.common_item_bg_selector);
        // When no item_background attribute is given, the default selector drawable is used.
        setBackgroundResource(background);

        // 填充左图标
        int src = attrArray.getResourceId(R.styleable.common_item_left_src, 0);
        // getDimension returns pixels as a float, and the cast truncates it. A value of 0 means
        // the attribute was not set.
        int width = (int) attrArray.getDimension(R.styleable.common_item_left_src_width, 0);
        int height = (int) attrArray.getDimension(R.styleable.common_item_left_src_height, 0);

        int rightSrc = attrArray.getResourceId(R.styleable.common_item_right_src, 0);
        int rightWidth = (int) attrArray.getDimension(R.styleable.common_item_right_src_width, 0);
        int rightHeight = (int) attrArray.getDimension(R.styleable.common_item_right_src_height, 0);

        String rightText = attrArray.getString(R.styleable.common_item_right_text);
        String tips = attrArray.getString(R.styleable.common_item_tips);

        int rightTextColor = attrArray.getColor(R.styleable.common_item_right_text_color,
                ContextCompat.getColor(mContext, R.color.text_color_black));
        int tipColor = attrArray.getColor(R.styleable.common_item_tips_color,
                ContextCompat.getColor(mContext, R.color.text_color_black));
        mShowRightArrow = attrArray.getBoolean(R.styleable.common_item_show_right_arrow, false);
        attrArray.recycle();
        // A resource id of 0 is the default and means no left icon, so the left image keeps its
        // layout state.
        if (src > 0) {
            mLeftImage.setVisibility(VISIBLE);
            // Each size falls back to WRAP_CONTENT on its own. For example, width 24px with no
            // height gives 24 × WRAP_CONTENT. The cast requires the image's parent in the layout
            // to be a LinearLayout.
            if (width > 0 || height > 0) {
                LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) mLeftImage
                        .getLayoutParams();
                imageViewParams.width = width > 0 ? width : LayoutParams.WRAP_CONTENT;
                imageViewParams.height = height > 0 ? height : LayoutParams.WRAP_CONTENT;
                mLeftImage.setLayoutParams(imageViewParams);
            }
            mLeftImage.setImageResource(src);
        }
        if (rightSrc > 0) {
            // This visibility is overridden just below by show_right_arrow. A right_src without
            // show_right_arrow set to true therefore ends up INVISIBLE.
            mRightArrow.setVisibility(VISIBLE);
            mRightArrow.setImageResource(rightSrc);
            if (rightWidth > 0 || rightHeight > 0) {
                LinearLayout.LayoutParams imageViewParams = (LayoutParams) mRightArrow
                        .getLayoutParams();
                imageViewParams.width = rightWidth > 0 ? rightWidth : LayoutParams.WRAP_CONTENT;
                imageViewParams.height = rightHeight > 0 ? rightHeight : LayoutParams.WRAP_CONTENT;
                mRightArrow.setLayoutParams(imageViewParams);
            }
        }
        if (mShowRightArrow) {
            mRightArrow.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the right image's space in the row. setRightArrowGone removes that
            // space instead.
            mRightArrow.setVisibility(INVISIBLE);
        }

        // The right text is made visible only when the attribute is present. Its colour is applied
        // either way.
        if (rightText != null) {
            mRightText.setVisibility(VISIBLE);
            mRightText.setText(rightText);
        }
        mRightText.setTextColor(rightTextColor);
        mLeftText.setText(tips);
        mLeftText.setTextColor(tipColor);
    }

    /**
     * set right text
     *
     * @param text
     */
    public void setRightText(String text) {
        // A null text is shown as an empty string, and the view is always made visible.
        mRightText.setVisibility(VISIBLE);
        if (text == null) {
            mRightText.setText("");
        } else {
            mRightText.setText(text);
        }
    }

    /**
     * set right text from resId
     *
     * @param resId
     */
    public void setRightText(int resId) {
        // The int is used as a string resource id, not as text.
        mRightText.setText(resId);
    }

    /**
     * get right text
     *
     * @return
     */
    public String getRightText() {
        // Trims leading and trailing whitespace from the shown text.
        return mRightText.getText().toString().trim();
    }

    /**
     * set left title
     *
     * @param text
     */
    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    /**
     * set left title
     *
     * @param resId
     */
    public void setLeftText(int resId) {
        mLeftText.setText(resId);
    }

    public void setRightTextColor(int resId) {
        // Takes a colour resource id, not a colour value, and ignores ids that are not positive.
        if (resId > 0) {
            mRightText.setTextColor(this.getResources().getColor(resId));
        }
    }

    public ImageView getRightImg() {
        // Returns the right image view itself, so callers can change it directly.
        return mRightArrow;
    }

    /**
     * @param show
     */
    public void setRightArrowVisibility(boolean show) {
        mShowRightArrow = show;
        if (mShowRightArrow) {
            mRightArrow.setVisibility(VISIBLE);
        } else {
            mRightArrow.setVisibility(INVISIBLE);
        }
    }

    /**
     * set right arrow gone
     */
    public void setRightArrowGone() {
        mRightArrow.setVisibility(GONE);
    }

    public void setRightImageSelected(boolean isSelected) {
        // The selected state changes which drawable a state-list image shows.
        mRightArrow.setSelected(isSelected);
    }

    private void setRightArrowVisibillity(int visibility) {
        mRightArrow.setVisibility(visibility);
    }
}
