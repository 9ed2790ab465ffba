/*
 * Keeps instances by id in three maps: reference to id, id to weak reference, and id to strongly
 * held object. Every TrackedReference registers on referenceQueue, so instances that have been
 * collected can be found by polling that queue. The constructor posts cleanupTask, a kind 9
 * DispatchRunnable over this registry, after cleanupIntervalMs.
 */
package webview;

import android.os.Handler;
import app.firestore.dispatch.DispatchRunnable;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

public class InstanceRegistry {
    public static class Listener {
        public Object api;
    }

    public boolean closed;
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final HashMap<TrackedReference, Long> identifiers = new HashMap<>();
    public final HashMap<Long, TrackedReference> weakInstances = new HashMap<>();
    public final HashMap<Long, Object> strongInstances = new HashMap<>();
    public final Listener listener = new Listener();
    public final Handler handler;
    public final Runnable cleanupTask = new DispatchRunnable(9, this);
    public long cleanupIntervalMs = 3000;

    public InstanceRegistry(Handler handler, InstanceApi api) {
        this.handler = handler;
        listener.api = api;
        handler.postDelayed(cleanupTask, cleanupIntervalMs);
    }
}
