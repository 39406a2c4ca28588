/*
 * Holds the header key and two key-service URLs; setUrl writes the given host into
 * BaseUrl.BASE_URL, and getKeyUrl always returns the release URL.
 */
package com.peldevio.safetymanagement.http;

public class UrlUtils {
    public final static String HEADER_KEY = "url_name";

    protected final static String INIT_KEY_URL_DEBUG = "http://192.168.1.2/InterFaceCenter/AppInfoCenter.asmx/GetKeyInfo";
    protected final static String INIT_KEY_URL_RELEASE = "http://api.example/InterFaceCenter/AppInfoCenter.asmx/GetKeyInfo";

    public static void setUrl(String host) {
        BaseUrl.BASE_URL.setValue(host);
    }

    public static String getKeyUrl() {
        return INIT_KEY_URL_RELEASE;
    }
}
