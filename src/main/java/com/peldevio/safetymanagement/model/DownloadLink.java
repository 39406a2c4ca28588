package com.peldevio.safetymanagement.model;

/**
 * Where a record document can be fetched, and the name to save it under.
 */
public class DownloadLink {

    private String url;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
