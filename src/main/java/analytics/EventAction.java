/*
 * Event record whose kind is fixed at construction, while eventId and time are filled in when the
 * event is sent.
 */
package analytics;

public class EventAction {
    public final int kind;
    public int eventId;
    public long time;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
