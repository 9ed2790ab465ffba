/*
 * Cancelled and finished flags for one unit of work.
 */
package flags;

public class RunState {
    public boolean cancelled;
    public boolean finished;
}
