/*
 * schedule wraps a runnable in a new WorkQueue task. It then schedules a kind 8 DispatchRunnable
 * for that task on this queue's SerialExecutor after the delay, and stores the returned future in
 * the task's parent.
 */
package async;

import app.firestore.dispatch.DispatchRunnable;
import java.util.concurrent.TimeUnit;

/**
 * As the queue, pending is its SerialExecutor. As a delayed task, subject is the queue, pending
 * the runnable and parent its ScheduledFuture. As a scheduler, subject is the worker, parent the
 * queue and pending the next delayed task.
 */
public class WorkQueue {
    public Object subject;
    public Object parent;
    public Object pending;

    public WorkQueue schedule(TimerKind kind, long delayMs, Runnable runnable) {
        WorkQueue task = new WorkQueue();
        task.subject = this;
        task.pending = runnable;
        task.parent = ((SerialExecutor) pending).schedule(new DispatchRunnable(8, task), delayMs, TimeUnit.MILLISECONDS);
        return task;
    }

    /**
     * Compares against the thread captured by the executor's thread factory, which stays null
     * until the first submitted task creates the pool thread.
     */
    public void verifyCurrentThread() {
        if (Thread.currentThread() != ((SerialExecutor) pending).thread) {
            throw new IllegalStateException("Not on the work queue's thread");
        }
    }

    public void markDone() {
        parent = null;
    }
}
