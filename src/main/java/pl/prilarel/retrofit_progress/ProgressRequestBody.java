/*
 * Passes the wrapped body's type and length through unchanged and counts bytes during writeTo,
 * reporting each running total together with the full length.
 */
package pl.prilarel.retrofit_progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** Reports to the listener the bytes written so far of the body it wraps. */
public final class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(final RequestBody body, final ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once up front; an unknown length reaches the listener as -1.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                // Counted only after the write returns, so a failing write reports nothing for
                // that chunk.
                listener.update(bytesWritten, total);
            }
        });
        body.writeTo(counting);
        // Without this flush, bytes still buffered in counting could fail to reach sink.
        counting.flush();
    }
}
