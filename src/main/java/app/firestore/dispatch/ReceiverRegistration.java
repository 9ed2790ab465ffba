/*
 * Pairs a context with a broadcast receiver registered on it.
 */
package app.firestore.dispatch;

public class ReceiverRegistration {
    public Object context;
    public Object receiver;
}
