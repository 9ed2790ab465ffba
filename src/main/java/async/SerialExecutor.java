/*
 * Single-thread scheduler that records its worker thread so callers can check whether they are
 * running on it.
 */
package async;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SerialExecutor extends ScheduledThreadPoolExecutor {
    public Thread thread;

    public SerialExecutor() {
        super(1);
        setThreadFactory(task -> thread = new Thread(task));
    }
}
