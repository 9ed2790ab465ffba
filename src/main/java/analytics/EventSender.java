/*
 * EventAction subtype that EventCollector.sendEvent accepts; it adds only a constructor.
 */
package analytics;

public class EventSender extends EventAction {
    public EventSender(int kind) {
        super(kind);
    }
}
