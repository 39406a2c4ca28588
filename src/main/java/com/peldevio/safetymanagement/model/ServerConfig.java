package com.peldevio.safetymanagement.model;

/**
 * One company: its key and the server address it uses.
 */
public class ServerConfig {

    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
