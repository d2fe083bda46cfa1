package pl.prilarel.retrofit_progress;

public interface ProgressListener {

    /**
     * @param currentBytes current bytes
     * @param totalBytes   total bytes
     */
    void update(long currentBytes, long totalBytes);

}
