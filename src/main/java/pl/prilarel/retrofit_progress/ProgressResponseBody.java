/*
 * Passes the wrapped body's type and length through and counts bytes as callers read its source,
 * reporting the running total with the wrapped length after every read.
 */
package pl.prilarel.retrofit_progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** Reports to the listener the bytes read so far of the body it wraps. */
public final class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(final ResponseBody body, final ProgressListener listener) {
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
        // Built once and kept, so repeated source() calls share one counter instead of restarting
        // at zero.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long totalBytesRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of input and is not added to the total.
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                    }
                    // Reported on the end read too, so the last update repeats the final total,
                    // e.g. 50000 of 50000 in ProgressTest.
                    listener.update(totalBytesRead, contentLength());
                    return bytesRead;
                }
            });
        }
        return source;
    }
}
