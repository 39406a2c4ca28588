/*
 * Rewrites each outgoing request so it carries the single User-Agent given at construction, then
 * passes the request on down the OkHttp chain.
 */
package com.peldevio.safetymanagement.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求设置 User-Agent
 */
public class UserAgentInterceptor implements Interceptor {
    private static final String USER_AGENT_HEADER_NAME = "User-Agent";
    private final String mUserAgent;

    public UserAgentInterceptor(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Removing the header first leaves exactly one User-Agent, because addHeader appends
        // beside any value already present.
        Request request = chain.request().newBuilder()
                .removeHeader(USER_AGENT_HEADER_NAME)
                .addHeader(USER_AGENT_HEADER_NAME, mUserAgent)
                .build();
        return chain.proceed(request);
    }
}
