package com.peldevio.safetymanagement.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 构建 Retrofit 与 OkHttpClient
 */
public class RetrofitServiceManager {
    private static final int DEFAULT_CONNECT_TIMEOUT = 15; // 秒
    private static final int DEFAULT_READ_WRITE_TIMEOUT = 60; // 秒
    /**
     * Only a placeholder: HttpCommonInterceptor replaces scheme, host and port with
     * BaseUrl.BASE_URL and appends the "." path (an empty segment, dropped), so every
     * {@code @GET(".")} goes to the configured server url itself plus the query.
     */
    private static final String PLACEHOLDER_BASE_URL = "http://localhost/";

    private final Retrofit mRetrofit;

    /**
     * @param userAgentInterceptor 设置 User-Agent
     * @param commonInterceptor    公共 Header 及地址替换
     * @param otherInterceptor     额外的拦截器，可为 null
     */
    public RetrofitServiceManager(Interceptor userAgentInterceptor, Interceptor commonInterceptor,
                                  Interceptor otherInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_READ_WRITE_TIMEOUT, TimeUnit.SECONDS);
        if (commonInterceptor != null) builder.addInterceptor(commonInterceptor);
        if (userAgentInterceptor != null) builder.addInterceptor(userAgentInterceptor);
        if (otherInterceptor != null) builder.addInterceptor(otherInterceptor);

        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(PLACEHOLDER_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
