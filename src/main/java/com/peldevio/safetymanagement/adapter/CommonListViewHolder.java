/*
 * Wraps a row view for the holders used by CommonListAdapter.
 */
package com.peldevio.safetymanagement.adapter;

import android.view.View;

public class CommonListViewHolder {
	public View itemView;

	public CommonListViewHolder(View v) {
		itemView = v;
	}
}
