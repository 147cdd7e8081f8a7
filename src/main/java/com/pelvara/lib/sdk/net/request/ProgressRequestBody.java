/*
 * Wraps another RequestBody to report upload progress. Content type and length come from the
 * wrapped body. writeTo sends the wrapped body through a CountingSink that adds up written bytes.
 * The sink calls the listener, when one is set, at most about every 200 ms and on the write that
 * reaches the total.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 描述：okHttp RequestBody 的增强处理
 */
public class ProgressRequestBody extends RequestBody {

    protected RequestBody body;//实际的待包装请求体
    protected Listener listener;//进度回调接口
    protected CountingSink countingSink;//包装完成的BufferedSink

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            if (PelvaraRestClient.debug)
                PelvaraLog.error("NET_LOG", "get contentLength error");
        }
        // -1 is the RequestBody convention for an unknown length; CountingSink then sees
        // totalBytes <= 0 and asks again on every write.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh sink per writeTo means a repeated write starts counting from zero.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through CountingSink so they are counted and
        // reported.
        bufferedSink.flush();
    }

    public interface Listener {
        /**
         * @param writtenBytes     已经上传的
         * @param totalBytes       全部的
         * @param networkSpeedByte 网络速度
         */
        void onProgress(long writtenBytes, long totalBytes, long networkSpeedByte);
    }

    /**
     * {@link ForwardingSink} 代理类对 write 方法增强处理
     */
    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;
        private long totalBytes = 0;
        private long lastTime;
        private long lastBytes;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            if (totalBytes <= 0) totalBytes = contentLength();
            bytesWritten += byteCount;//写入大小
            // lastTime starts at 0, so the first write always passes the 200 ms check below.
            long currentTime = System.currentTimeMillis();
            //每200毫秒刷新一次数据
            if ((currentTime - lastTime) >= 200 || (bytesWritten == totalBytes)) {
                //计算上传速度
                long time = (currentTime - lastTime) / 1000;
                if (time == 0) time += 1;
                long byteNum = bytesWritten - lastBytes;
                long networkSpeed = byteNum / time;
                if (listener != null)
                    listener.onProgress(bytesWritten, totalBytes, networkSpeed);
                lastTime = System.currentTimeMillis();
                lastBytes = bytesWritten;
            }
        }
    }

}
