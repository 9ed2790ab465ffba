/*
 * Posts delivery to the handler's thread, so listeners run there later and see the list as it is
 * at that time. A post to a looper that has quit is dropped.
 */
package media;

import android.os.Handler;
import java.util.concurrent.CopyOnWriteArrayList;
import messaging.ReplyHandler;

public class ListenerHub {
    public Handler handler;
    public final CopyOnWriteArrayList<ReplyHandler> listeners = new CopyOnWriteArrayList<>();

    public void enqueue(QueuedEvent event) {
        handler.post(() -> {
            for (ReplyHandler listener : listeners) {
                listener.reply(event.value);
            }
        });
    }
}
