package com.peldevio.safetymanagement.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;

/**
 * A builder to create a dialog with two buttons(one positive button and one negative button).
 *
 */
public class AlertDialogBuilder {

    private Activity mContext;
    /**
     * The title text of dialog.
     */
    private CharSequence mTitleText;
    /**
     * The positive text of dialog.
     */
    private String mPositiveText;
    /**
     * The negative text of dialog.
     */
    private String mNegativeText;
    private Dialog mAlertDialog;
    private OnDialogClickListener mClickListener;
    /**
     * Whether to close dialog after button clicked. Default is true.
     */
    private boolean mAutoDismiss = true;
    /**
     * The height of dialog relative to screen. Default is 0.2.
     */
    private float heightRatio = 0.2f;
    /**
     * The width of dialog relative to screen. Default is 0.75.
     */
    private float widthRatio = 0.75f;

    /**
     * Construct a default AlertDialogBuilder.
     *
     * @param ctx
     * @param listener
     */
    public AlertDialogBuilder(Activity ctx, OnDialogClickListener listener) {
        mContext = ctx;
        mClickListener = listener;
    }

    public AlertDialogBuilder(Activity ctx, CharSequence title, String posText, String negText, OnDialogClickListener listener) {
        this(ctx, listener);
        mTitleText = title;
        mPositiveText = posText;
        mNegativeText = negText;
    }

    /**
     * Used to construct the dialog. Usually {@link #build()} should be called at last.
     *
     * @return a dialog instance constructed with parameters specified by the builder.
     */
    public Dialog build() {
        if (mAlertDialog == null) {
            mAlertDialog = new Dialog(mContext, R.style.Dialog);
            LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.alert_dialog, null);
            mAlertDialog.setContentView(layout);
            mAlertDialog.setCancelable(false);
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //set dialog height and width relative to screen
            Window dialogWindow = mAlertDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = (int) (dm.heightPixels * heightRatio);
            lp.width = (int) (widthRatio * dm.widthPixels);
            dialogWindow.setAttributes(lp);
        }
        TextView title = mAlertDialog.findViewById(R.id.tv_title);
        TextView positive = mAlertDialog.findViewById(R.id.tv_positive);
        TextView negative = mAlertDialog.findViewById(R.id.tv_negative);

        title.setText(mTitleText == null ? "" : mTitleText);
        positive.setText(mPositiveText == null ? "" : mPositiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onPositiveClick(mAlertDialog, v);
                }
                if (mAutoDismiss)
                    mAlertDialog.dismiss();
            }
        });
        negative.setText(mNegativeText == null ? "" : mNegativeText);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onNegativeClick(mAlertDialog, v);
                }
                if (mAutoDismiss)
                    mAlertDialog.dismiss();
            }
        });
        return mAlertDialog;
    }

    /**
     * Setter for {@code mAutoDismiss}, to determine whether dialog will close after button clicked.
     *
     * @param autoDismiss
     * @return builder
     */
    public AlertDialogBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    /**
     * Setter for {@code heightRatio} and {@code widthRatio}, to adjust dialog height and width.
     *
     * @param height
     * @param width
     * @return builder
     */
    public AlertDialogBuilder setWindowRatio(float height, float width) {
        if (height > 0 && height <= 1)
            heightRatio = height;
        if (width > 0 && width <= 1)
            widthRatio = width;
        return this;
    }

    /**
     * Setter for {@code mTitleText}, to adjust title text of dialog.
     *
     * @param text
     * @return builder
     */
    public AlertDialogBuilder setTitleText(CharSequence text) {
        mTitleText = text;
        return this;
    }

    /**
     * Setter for {@code mPositiveText}, to adjust positive button text of dialog.
     *
     * @param text
     * @return builder
     */
    public AlertDialogBuilder setPositiveText(String text) {
        mPositiveText = text;
        return this;
    }

    /**
     * Setter for {@code mNegativeText}, to adjust negative button text of dialog.
     *
     * @param text
     * @return builder
     */
    public AlertDialogBuilder setNegativeText(String text) {
        mNegativeText = text;
        return this;
    }

    /**
     * Setter for {@code mClickListener},
     * to register click event of the dialog's positive button and negative button.
     *
     * @param listener
     * @return builder
     */
    public AlertDialogBuilder setClickListener(OnDialogClickListener listener) {
        mClickListener = listener;
        return this;
    }

    /**
     * Define click methods of the dialog's positive and negative button.
     */
    public interface OnDialogClickListener {
        /**
         * Define click method of the dialog's positive button.
         *
         * @param dialog
         */
        void onPositiveClick(Dialog dialog, View sourceView);

        /**
         * Define click method of the dialog's negative button.
         *
         * @param dialog
         */
        void onNegativeClick(Dialog dialog, View sourceView);
    }
}
