/*
 * RecyclerView holder with a public itemView field that shadows the inherited one and points to
 * the same row view.
 */
package com.peldevio.safetymanagement.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
	public View itemView;

	public CommonRecyclerViewHolder(View v) {
		super(v);
		itemView = v;
	}
}
