/*
 * Flush bookkeeping guarded by a lock object: a shutdown flag, a pending count, a pending error
 * and a completed count.
 */
package codec;

public class FlushTracker {
    public final Object lock = new Object();
    public boolean shutDown;
    public long pendingFlushCount;
    public Exception pendingError;
    public int flushesCompleted;

    public void onFlushCompleted() {
        flushesCompleted++;
    }
}
