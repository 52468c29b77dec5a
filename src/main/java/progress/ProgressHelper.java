/*
 * Wraps an OkHttp response body so progress is reported as it is read; type and length pass
 * through from the wrapped body. The tracking source is made once, on the first source() call, and
 * cached, so repeated calls neither reset the counts nor count bytes twice. Its clock starts then,
 * and the rate is measured from it.
 */
package progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import upload.UploadProgressListener;

/**
 * Wraps a response body so that reading it reports progress: onStart once with the length when
 * the first bytes arrive, onProgress after every read, onFinish when the body is exhausted.
 */
public class ProgressHelper {

    public static ResponseBody wrapResponseBody(ResponseBody body, UploadProgressListener listener) {
        return new ProgressResponseBody(body, listener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final UploadProgressListener listener;
        /**
         * Null until source() first runs.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(track(body.source()));
            }
            return source;
        }

        private Source track(Source from) {
            return new ForwardingSource(from) {
                private long read;
                private boolean started;
                private boolean finished;
                private final long startTime = System.currentTimeMillis();

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // Read on every call; OkHttp gives -1 when the length is unknown, so total <=
                    // 0 yields fraction 0.
                    long total = contentLength();
                    if (!started) {
                        started = true;
                        // Fires on the first read call even when it returns -1, so an empty body
                        // gets onStart and then onFinish.
                        listener.onStart(total);
                    }
                    if (n != -1) {
                        read += n;
                        // Fraction is 0 while the length is unknown; rate is bytes per second.
                        float fraction = total > 0 ? (float) read / total : 0f;
                        // At least 1 ms keeps the division finite; for example 5000 of 20000 bytes
                        // after 250 ms gives fraction 0.25 and 20000 bytes per second.
                        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                        listener.onProgress(read, total, fraction, read * 1000f / elapsed);
                    } else if (!finished) {
                        // The flag keeps onFinish to one call if read is called again after the
                        // end.
                        finished = true;
                        listener.onFinish();
                    }
                    return n;
                }
            };
        }
    }
}
