/*
 * State of a garbage collection schedule: the collector, the target, a started flag, the pending
 * task and the queue.
 */
package local;

public class CollectionScheduler {
    public Object collector;
    public Object target;
    public boolean started;
    public Object pending;
    public Object queue;
}
