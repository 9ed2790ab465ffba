/*
 * Wraps one runnable so that a queue can hold it and later run it.
 */
package work;

public class QueuedTask {
    public Runnable action;
}
