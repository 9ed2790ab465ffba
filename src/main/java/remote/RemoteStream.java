/*
 * Stream state, a backoff delay that reset sets to zero, a health-check handle and the stream's
 * work queue. The health-check timeout is a shared, mutable static.
 */
package remote;

import async.WorkQueue;

public class RemoteStream {
    public static class Backoff {
        public long currentDelayMs;

        public void reset() {
            currentDelayMs = 0;
        }
    }

    public static long healthCheckTimeoutMs = 10000;
    public StreamState state;
    public final Backoff backoff = new Backoff();
    public Object healthCheck;
    public WorkQueue queue;
}
