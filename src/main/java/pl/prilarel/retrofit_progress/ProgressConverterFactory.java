/*
 * Retrofit asks each converter factory for a string converter per parameter. This one answers only
 * for ProgressListener parameters that carry one of the two progress annotations, and returns null
 * otherwise so that Retrofit moves on to the next factory.
 */
package pl.prilarel.retrofit_progress;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import pl.prilarel.retrofit_progress.annotation.DownloadProgress;
import pl.prilarel.retrofit_progress.annotation.UploadProgress;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Turns a @DownloadProgress or @UploadProgress listener parameter into the pool id that ProgressInterceptor reads from its header. */
public final class ProgressConverterFactory extends Converter.Factory {
    private final ProgressListenerPool pool;

    public ProgressConverterFactory(final ProgressListenerPool pool) {
        this.pool = pool;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != ProgressListener.class) {
            return null;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof DownloadProgress || annotation instanceof UploadProgress) {
                return new Converter<ProgressListener, String>() {
                    @Override
                    public String convert(ProgressListener listener) {
                        // Each conversion adds the listener to the pool and returns its id, so
                        // every call made registers its listener afresh.
                        return pool.add(listener);
                    }
                };
            }
        }
        return null;
    }
}
