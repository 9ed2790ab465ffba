/*
 * Sets the event's id and then calls each listener in order unless the queue is released. The id
 * is set even after release, and the copy-on-write list lets listeners be added or removed during
 * a send.
 */
package media;

import analytics.EventAction;
import java.util.concurrent.CopyOnWriteArrayList;
import messaging.ReplyHandler;

public class EventQueue {
    public final CopyOnWriteArrayList<ReplyHandler> listeners = new CopyOnWriteArrayList<>();
    public boolean released;

    public void send(int flag, EventAction action) {
        action.eventId = flag;
        if (!released) {
            for (ReplyHandler listener : listeners) {
                listener.reply(action);
            }
        }
    }

    public void release() {
        released = true;
    }
}
