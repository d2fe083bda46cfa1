/*
 * Runtime marker; its header value keys the listener for request-body progress.
 */
package pl.prilarel.retrofit_progress.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UploadProgress {

    String HEADER = "X-UProgress";

}
