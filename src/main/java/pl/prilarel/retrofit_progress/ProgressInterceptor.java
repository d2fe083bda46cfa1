/*
 * Wraps OkHttp request or response bodies with a progress listener, chosen by a marker header
 * whose value is an id from ProgressListenerPool.add. The header is stripped before the call
 * proceeds. Because getListener removes its entry, each id supplies a listener only once. Requests
 * with neither header pass through unchanged.
 */
package pl.prilarel.retrofit_progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import pl.prilarel.retrofit_progress.annotation.DownloadProgress;
import pl.prilarel.retrofit_progress.annotation.UploadProgress;

public final class ProgressInterceptor implements Interceptor {
    private final ProgressListenerPool pool;

    public ProgressInterceptor(final ProgressListenerPool pool) {
        this.pool = pool;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String id;
        // The upload header is checked first, so a request carrying both headers gets only upload
        // wrapping and keeps the download header.
        if (request.header(UploadProgress.HEADER) != null) {
            id = request.header(UploadProgress.HEADER);
            return chain.proceed(
                    request.newBuilder()
                            .headers(request.headers().newBuilder().removeAll(UploadProgress.HEADER).build())
                            .method(request.method(), new ProgressRequestBody(request.body(), pool.getListener(id)))
                            .build());
        } else if (request.header(DownloadProgress.HEADER) != null) {
            id = request.header(DownloadProgress.HEADER);
            Response response = chain.proceed(
                    request.newBuilder()
                            .headers(request.headers().newBuilder().removeAll(DownloadProgress.HEADER).build())
                            .build());
            return response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), pool.getListener(id)))
                    .build();
        } else {
            return chain.proceed(request);
        }
    }
}
