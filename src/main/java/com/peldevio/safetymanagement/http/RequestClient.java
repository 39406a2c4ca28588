/*
 * Keeps one shared Api built by RetrofitServiceManager, and offers static helpers for request
 * results, error text and multipart bodies. getRequestObservable runs the call on io and checks
 * each result on the main thread, where server code 2 calls BaseInfo.reLogin. It then maps each
 * result on io into a ResultPack. Any upstream error becomes a ResultPack holding the Throwable,
 * so subscribers get it as an item and not through onError. The other helpers turn exceptions into
 * Chinese user messages and build multipart form bodies, with MIME types taken from file
 * extensions.
 */
package com.peldevio.safetymanagement.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.utils.FileUtils;
import com.peldevio.safetymanagement.utils.Tools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.HttpException;

public class RequestClient {

    /**
     * Server-side codes: 0 maps to ResultPack.CODE_SUCCESS, and any other code maps to CODE_FAIL
     * with this value kept as resultCode.
     */
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_TOKEN_INVALID = 2;

    private RetrofitServiceManager mRetrofitServiceManager;
    private Api mApi;
    private static RequestClient sRequestClient;

    /**
     * The context is used only to build the User-Agent string.
     */
    private RequestClient(Context context) {
        UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(Tools.getUserAgent(context));
        //可以指定额外的拦截器，或者HttpLoggerInterceptor
        HttpCommonInterceptor commonInterceptor = new HttpCommonInterceptor.Builder()
                .build();
        mRetrofitServiceManager = new RetrofitServiceManager(userAgentInterceptor, commonInterceptor, null);
        mApi = mRetrofitServiceManager.create(Api.class);
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static RequestClient getInstance(Context context) {
        if (sRequestClient == null)
            sRequestClient = new RequestClient(context);
        return sRequestClient;
    }

    public Api getApi() {
        return mApi;
    }

    public RetrofitServiceManager getRetrofitServiceManager() {
        return mRetrofitServiceManager;
    }


    /**
     * 请求数据
     *
     * @param observable 被观察者
     * @param <N>        ResultPack data数据类型
     * @return 请求结果
     */
    public static <N> Observable<ResultPack<N>> getRequestObservable(Observable<BaseResult<N>> observable) {
        return observable
                .subscribeOn(Schedulers.io())              //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程中执行
                .doOnNext(baseResult -> {
                    // Only the side effect matters here; the boolean is discarded, and every item
                    // goes on to the map below, including code 2.
                    checkResult(baseResult);                //校验请求结果是否成功
                })
                .observeOn(Schedulers.io())                      //为了下面的解析是线程启动在新线程
                .map(baseResult -> {
                    //包装ResultPack状态码
                    if (baseResult.getCode() == RESPONSE_SUCCESS) {
                        // Success keeps count; the failure branch drops count, keeps data, and
                        // stores the server code, e.g. code 2 gives CODE_FAIL with resultCode 2.
                        return new ResultPack<>(baseResult.getResult(), baseResult.getCount(), baseResult.getMessage());
                    } else {
                        return new ResultPack<>(baseResult.getCode(), baseResult.getResult(), baseResult.getMessage());
                    }
                }).onErrorResumeNext((Throwable e) -> Observable.just(new ResultPack<>(e)));
    }

    /**
     * 检查数据是否出错
     *
     * @param baseResult
     * @param <N>
     * @return
     */
    private static <N> boolean checkResult(final BaseResult<N> baseResult) {
        // Any code other than 0 or 2 just returns false, with no side effect.
        if (baseResult.getCode() == RESPONSE_SUCCESS) {
            return true;
        } else if (baseResult.getCode() == RESPONSE_TOKEN_INVALID) {
            // token 超时,当前用户需要重新登录
            BaseInfo.reLogin();
        }
        return false;
    }

    /**
     * 转换网络请求错误提示
     *
     * @param throwable
     * @return
     */
    public static String convertErrorMessage(Throwable throwable) {
        // An HttpException with code 404 and message "Not Found" gives "服务器错误:404 Not Found".
        StringBuilder errMsg = new StringBuilder();
        if (throwable instanceof HttpException) {
            HttpException he = (HttpException) throwable;
            errMsg.append("服务器错误:");
            errMsg.append(he.code());
            errMsg.append(" ");
            errMsg.append(he.message());
        } else if (throwable instanceof SocketTimeoutException) {
            errMsg.append("网络连接超时");
        } else if (throwable instanceof JSONException) {
            errMsg.append("获取数据格式错误");
        } else if (throwable instanceof NullPointerException) {
            errMsg.append("获取数据不完整");
        } else {
            if (throwable != null) {
                // getCanonicalName is null for anonymous and local classes, and those fall to the
                // 未知异常 branch.
                String canonicalName = throwable.getClass().getCanonicalName();
                // Catches java.net failures other than timeouts, such as ConnectException or
                // UnknownHostException, since the SocketTimeoutException branch comes first.
                if (canonicalName != null && canonicalName.startsWith("java.net")) {
                    errMsg.append("无法连接服务器");
                } else {
                    errMsg.append("未知异常" + throwable.getClass().getSimpleName());
                }
            } else {
                errMsg.append("未知异常");
            }
        }
        return errMsg.toString();
    }

    /**
     * 通过文件名后缀获取对应的 MIME TYPE
     *
     * @param extension 文件名后缀
     * @return 该扩展名所对应的MIME类型
     */
    public static String getMimeTypeInAndroid(String extension) {
        // getMimeTypeFromExtension returns null for an unknown extension; this initial value is
        // kept only if the lookup throws.
        String type = "";
        try {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static RequestBody getFileRequestBody(File file) throws Exception {
        String suffix = FileUtils.getFileExt(file.getName());
        String mimeType = getMimeTypeInAndroid(suffix);
        // Null from an unknown extension is replaced before MediaType.parse.
        mimeType = mimeType == null ? "" : mimeType;
        return RequestBody.create(MediaType.parse(mimeType), file);
    }


    public static MultipartBody filesToMultipartBody(Map<String, File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Map keys become form field names; a file whose body cannot be built is skipped with a
        // printed trace, so there may be fewer parts than entries.
        for (String key : files.keySet()) {
            File file = files.get(key);
            try {
                RequestBody requestBody = getFileRequestBody(file);
                builder.addFormDataPart(key, file.getName(), requestBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // FORM makes the body multipart/form-data.
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    public static MultipartBody filesToMultipartBody(Map<String, String> params, List<String> filePaths) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with an empty or null key or value are left out.
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) continue;
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // filePaths must not be null; each file uses its own name as both the field name and the
        // filename.
        for (String filePath : filePaths) {
            File file = new File(filePath);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExt(filePath));
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse(mimeType == null ? "" : mimeType),
                    file
            );
            builder.addFormDataPart(file.getName(), file.getName(), requestBody);
        }
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }
}
