package com.peldevio.safetymanagement.model;

import android.text.TextUtils;

/**
 * One regional certificate site; one without a url cannot be opened.
 */
public class CertProvince {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }
}
