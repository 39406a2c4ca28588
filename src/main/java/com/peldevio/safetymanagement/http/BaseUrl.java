/*
 * Each constant pairs a fixed key with a value that can be changed at runtime. Because an enum
 * constant is a single instance, that value is one process-wide setting seen by every reader.
 */
package com.peldevio.safetymanagement.http;

/**
 * 基础地址，请求头 url_name 的值对应 key
 */
public enum BaseUrl {
    // 服务器地址，由 UrlUtils.setUrl 设置
    BASE_URL("base", ""),
    // 不替换地址，请求按原地址发出
    IGNORE_URL("ignore", "");

    private final String mKey;
    private String mValue;

    BaseUrl(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
