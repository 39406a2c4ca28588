/*
 * Rewrites every outgoing OkHttp request before it is sent. It adds the common headers collected
 * through Builder and then picks a base URL from the BaseUrl enum by a per-request marker header.
 * The request's user info, query and path segments are rebuilt on top of that base. When the
 * marker equals BaseUrl.IGNORE_URL's key, the URL is left as it is, but the common headers are
 * still added and the marker header is still removed.
 */
package com.peldevio.safetymanagement.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 保存了用于网络请求的Header, 包括公共Header和真实的url Header
 */
public class HttpCommonInterceptor implements Interceptor {
    private static final String TAG = "HttpInterceptor";
    /**
     * Filled only through Builder.addHeaderParams and then applied to each request this
     * interceptor handles.
     */
    private Map<String, String> mHeaderParamsMap = new HashMap<>();

    public HttpCommonInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // 新的请求
        Request.Builder builder = oldRequest.newBuilder();
        builder.method(oldRequest.method(), oldRequest.body());

        // 添加公共Header
        if (mHeaderParamsMap.size() > 0) {
            for (Map.Entry<String, String> header : mHeaderParamsMap.entrySet()) {
                // header() replaces any value already on the request with the same name, so these
                // common values win over per-request ones.
                builder.header(header.getKey(), header.getValue());
            }
        }

        //获取每个请求携带的url标识
        String urlName = "";
        List<String> headerValues = oldRequest.headers(UrlUtils.HEADER_KEY);
        if (headerValues != null && headerValues.size() > 0) {
            // The marker header is stripped so it is not sent to the server, and only its first
            // value is used.
            builder.removeHeader(UrlUtils.HEADER_KEY);
            urlName = headerValues.get(0);
        }


        if (!BaseUrl.IGNORE_URL.getKey().equals(urlName)) {
            String newUrl = "";

            //根据标识查找对应的基础地址
            if (!TextUtils.isEmpty(urlName)) {
                //检查每个url
                for (BaseUrl value : BaseUrl.values()) {
                    if (value.getKey().equals(urlName)) {
                        newUrl = value.getValue();
                        break;
                    }
                }

                //是否都没有读到
                if (newUrl.isEmpty()) {
                    // A marker that matches no BaseUrl key falls back to BASE_URL, the same as a
                    // request without a marker.
                    newUrl = BaseUrl.BASE_URL.getValue();
                }
            } else {
                newUrl = BaseUrl.BASE_URL.getValue();
            }

            //替换为对应的基础地址
            HttpUrl newBaseUrl = HttpUrl.parse(newUrl);

            //用新的基础地址重建请求的HttpUrl
            HttpUrl oldHttpUrl = oldRequest.url();

            // Each BaseUrl value must be a valid http or https URL, because HttpUrl.parse returns
            // null for anything else and newBuilder is called on the result.
            HttpUrl.Builder urlBuilder = newBaseUrl.newBuilder();

            urlBuilder.username(oldHttpUrl.username());
            urlBuilder.password(oldHttpUrl.password());
            // The request's query string replaces any query in the chosen base URL.
            urlBuilder.query(oldHttpUrl.query());
            if (oldHttpUrl.pathSegments() != null && oldHttpUrl.pathSegments().size() > 0) {
                for (int i = 0; i < oldHttpUrl.pathSegments().size(); i++) {
                    String pathSegment = oldHttpUrl.pathSegments().get(i);

                    //排除掉最后一段为空字符串的拼接
                    if (!TextUtils.isEmpty(pathSegment) || i != oldHttpUrl.pathSegments().size() - 1) {
                        urlBuilder.addPathSegment(pathSegment);
                    }
                }
            }

            builder.url(urlBuilder.build());
        }

        // Sends the rebuilt request on with the original method and body.
        return chain.proceed(builder.method(chain.request().method(), chain.request().body()).build());
    }


    /**
     * Every call writes into the one interceptor created here, and build returns that same
     * instance, so later addHeaderParams calls still change it.
     */
    public static class Builder {
        HttpCommonInterceptor mHttpCommonInterceptor;

        public Builder() {
            mHttpCommonInterceptor = new HttpCommonInterceptor();
        }


        public Builder addHeaderParams(String key, String value) {
            mHttpCommonInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        public Builder addHeaderParams(String key, int value) {
            // The numeric overloads store String.valueOf of the value; for example 1.5f becomes
            // "1.5".
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, float value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, long value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, double value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public HttpCommonInterceptor build() {
            return mHttpCommonInterceptor;
        }

    }
}
