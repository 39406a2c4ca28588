/*
 * Gives subclasses a dialog with no title, pinned to the bottom of the window, full width and as
 * tall as its content. The lifecycle sets the order: onAttach keeps the context, and onCreateView
 * inflates the layout and calls initView once rootView is set. onStart then styles the window and
 * calls resetView, so resetView runs on every start, after the views exist.
 */
package com.peldevio.safetymanagement.widget.bottomselect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog fragment shown across the bottom of the window. Subclasses name the layout and look up
 * their views in initView; resetView runs each time the dialog is shown, to put the current
 * state on screen.
 */
public abstract class BottomDialog extends DialogFragment {

    protected Context mContext;
    protected View rootView;

    public abstract int getLayoutResId();

    public abstract void initView();

    public void resetView() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView must be set before initView, because subclasses look up their views from it.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. The window styling is then
        // skipped, but resetView still runs.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        resetView();
    }
}
