package com.peldevio.safetymanagement.http;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 *  对请求体写入进度进行观察的Observable
 */
final class ProcessRequestObservable extends Observable<Double> {
    /**
     * There is one wrapper per observable, and ProcessRequestBody holds it. Each new subscriber
     * replaces the listener the wrapper forwards to, so only the latest subscriber gets progress.
     */
    private final ProcessListenerWrapper mSourceListener = new ProcessListenerWrapper();

    ProcessListenerWrapper getSourceListener() {
        return mSourceListener;
    }

    void dispose() {
        mSourceListener.dispose();
    }

    @Override
    protected void subscribeActual(Observer<? super Double> observer) {
        Listener listener = new Listener(observer, mSourceListener);
        observer.onSubscribe(listener);
    }

    static final class Listener extends MainThreadDisposable implements ProcessRequestBody.Listener {
        private final Observer<? super Double> observer;
        private final ProcessListenerWrapper mListenerWrapper;

        Listener(Observer<? super Double> observer, ProcessListenerWrapper listenerWrapper) {
            this.observer = observer;
            this.mListenerWrapper = listenerWrapper;
            this.mListenerWrapper.setObservableListener(this);
        }

        //进行对事件的监听
        @Override
        public void onRequestProgress(long current, long total) {
            if (!isDisposed()) {
                // A total of zero or less, such as -1 for unknown, ends the stream with an error
                // instead of being divided by; disposing drops the chunks after it.
                if (total <= 0) {
                    observer.onError(new RuntimeException("content is less than 0"));
                    dispose();
                    return;
                }

                // For example, 512 of 2048 bytes gives 0.25.
                double progress = current / (double) total;
                observer.onNext(progress);

                // Reaching 1 completes and disposes, so later writes are ignored.
                if (progress >= 1) {
                    observer.onComplete();
                    dispose();
                }
            }
        }

        //dispose的时候的回调，可以进行了一些清理操作
        @Override
        protected void onDispose() {
            // By now this listener is already disposed, so the wrapper's dispose does nothing
            // more. Clearing the reference stops further forwarding. A newer subscriber's listener
            // in the wrapper is left alone.
            if (mListenerWrapper.mObservableListener == this) {
                mListenerWrapper.dispose();
                mListenerWrapper.setObservableListener(null);
            }
        }
    }

    static final class ProcessListenerWrapper implements ProcessRequestBody.Listener {
        private Listener mObservableListener;

        void setObservableListener(Listener listener) {
            this.mObservableListener = listener;
        }

        void dispose() {
            if (null != mObservableListener && !mObservableListener.isDisposed())
                mObservableListener.dispose();
        }

        @Override
        public void onRequestProgress(long current, long total) {
            // Progress that arrives before anyone subscribes is dropped.
            if (null != mObservableListener)
                mObservableListener.onRequestProgress(current, total);
        }
    }
}
