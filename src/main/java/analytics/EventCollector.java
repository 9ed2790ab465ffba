/*
 * Stamps an event with a time and hands it to an EventQueue, which sets its id and notifies the
 * listeners.
 */
package analytics;

import android.os.SystemClock;
import media.EventQueue;

public class EventCollector {
    public final EventQueue listeners = new EventQueue();

    public long currentEventTime() {
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(long time, int eventId, EventSender sender) {
        sender.time = time;
        listeners.send(eventId, sender);
    }
}
