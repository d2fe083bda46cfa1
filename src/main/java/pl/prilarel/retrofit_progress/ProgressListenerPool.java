/*
 * Stores listeners under random UUID keys and hands each back once: getListener removes the entry,
 * so a second lookup with the same id returns null.
 */
package pl.prilarel.retrofit_progress;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProgressListenerPool {

    ConcurrentHashMap<String, ProgressListener> pool = new ConcurrentHashMap<>(4);

    public synchronized String add(ProgressListener listener) {
        String id = UUID.randomUUID().toString();
        pool.put(id, listener);
        return id;
    }

    public synchronized ProgressListener getListener(String id) {
        ProgressListener progressListener = pool.get(id);
        pool.remove(id);
        return progressListener;
    }
}
