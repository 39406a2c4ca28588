/*
 * Supplies an empty list and an adapter over that same list. The activity hands this list to the
 * presenter too, so the presenter's edits show up in the adapter.
 */
package com.peldevio.safetymanagement.view.certificatemain;

import android.content.Context;

import com.peldevio.safetymanagement.model.CertDept;

import java.util.ArrayList;
import java.util.List;

public class CertificateMainModule {
    public static List<CertDept> provideList() {
        return new ArrayList<>();
    }

    public static CertDeptAdapter provideAdapter(Context context, List<CertDept> mList) {
        return new CertDeptAdapter(context, mList);
    }
}
