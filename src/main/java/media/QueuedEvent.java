/*
 * Event whose value is what ListenerHub listeners receive.
 */
package media;

import app.firestore.dispatch.SharedHolder;

public class QueuedEvent {
    public final Object value;

    public QueuedEvent(SharedHolder holder, Integer value, int kind) {
        this.value = value;
    }
}
