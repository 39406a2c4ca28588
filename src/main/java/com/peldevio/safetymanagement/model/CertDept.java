package com.peldevio.safetymanagement.model;

import java.io.Serializable;

/**
 * A certificate-issuing body: with hasChild it opens its area list, else its url.
 */
public class CertDept implements Serializable {

    private String name;
    private String url;
    private boolean hasChild;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasChild() {
        return hasChild;
    }
}
