/*
 * Holds pending tasks in order and a blocker value.
 */
package queueing;

import java.util.ArrayList;

public class StartupQueue {
    public final ArrayList<Object> pending = new ArrayList<>();
    public Object blocker;
}
