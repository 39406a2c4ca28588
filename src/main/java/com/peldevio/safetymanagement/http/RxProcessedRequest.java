/*
 * Gives a progress stream for an upload by merging timed fake progress with real byte progress
 * from the ProcessRequestBody wrappers this class creates. Wrap the body with processRequestBody,
 * subscribe to progressObservable, and call dispose to stop both parts. The values never go
 * backward and stay below 1.
 */
package com.peldevio.safetymanagement.http;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

public class RxProcessedRequest {
    private final ProcessRequestObservable mObservable = new ProcessRequestObservable();
    private Disposable mDisposable;
    private double lastProcess;

    public ProcessRequestBody processRequestBody(RequestBody requestBody) {
        return new ProcessRequestBody(requestBody, mObservable.getSourceListener());
    }

    public void dispose() {
        if (mDisposable != null) {
            if (!mDisposable.isDisposed())
                mDisposable.dispose();
            mDisposable = null;
        }
        mObservable.dispose();
    }

    public Observable<Double> progressObservable() {
        // Reset so each new subscription starts from 0, since lastProcess is shared by all of
        // them.
        lastProcess = 0;
        // The fake part emits 0.01 to 0.65, the first after 1 s and then every 1.5 s, reaching
        // 0.65 at about 97 s.
        return Observable.merge(
                //模拟 0.01~0.65 给用户看的进度
                Observable.intervalRange(1, 65, 1000, 1500,
                        TimeUnit.MILLISECONDS).map(aLong -> aLong / (double) 100),
                //进行对实际上请求进度的监听
                mObservable)
                .doOnSubscribe(disposable -> {
                    mDisposable = disposable;
                })
                //每330毫秒只取最后一个进度
                .throttleLast(330, TimeUnit.MILLISECONDS)
                .map(t -> {
                    //进度不回退
                    if (lastProcess > t)
                        return lastProcess;
                    lastProcess = t;
                    // Holds values below 1, e.g. t = 0.985 shows 0.98, and t = 1.0 shows 0.99.
                    if (t > 0.98 && t < 0.99) lastProcess = 0.98;
                    else if (t >= 0.99) lastProcess = t - 0.01;
                    return lastProcess;
                });

    }
}
