/*
 * Wraps another RequestBody so that writing it reports the cumulative bytes sent to a Listener.
 * The content type and length come from the delegate. writeTo sends the delegate's output through
 * a CountingSink, which adds up each write and calls the listener with the count and the length.
 */
package com.peldevio.safetymanagement.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProcessRequestBody extends RequestBody {
    //实际等待包装的请求体
    private final RequestBody delegate;
    //进度回调接口
    private final Listener listener;

    //构造函数，赋值
    public ProcessRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length, and the listener receives it as the total.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counter sits under the buffer, so it counts the chunks the buffer passes down, not
        // each write the delegate makes.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        //写入
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    /**
     * 统计已写入的字节数，并回调写入进度
     */
    final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        CountingSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after the wrapped sink accepts the bytes; a write that throws is not
            // added.
            bytesWritten += byteCount;
            if (listener != null) {
                // On a 10000-byte body, writes of 4000 and 6000 report (4000, 10000) and then
                // (10000, 10000).
                listener.onRequestProgress(bytesWritten, contentLength());
            }
        }
    }

    /**
     * The total may be -1 when the delegate cannot give its length.
     */
    public interface Listener {
        /**
         * 进度回调接口
         */
        void onRequestProgress(long current, long total);
    }
}
