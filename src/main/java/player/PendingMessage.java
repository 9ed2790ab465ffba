/*
 * markProcessed is synchronized and ORs in delivered, so once delivered is true it stays true; it
 * then wakes every thread waiting on the message.
 */
package player;

public class PendingMessage {
    public interface Target {
        void handleMessage(int type, Object content) throws PlaybackFailure;
    }

    public int type;
    public Object content;
    public Target target;
    public boolean processed;
    public boolean delivered;

    public synchronized void markProcessed(boolean delivered) {
        this.delivered |= delivered;
        processed = true;
        notifyAll();
    }
}
