/*
 * Receives one answer object; EventQueue and ListenerHub also use it as their listener type.
 */
package messaging;

public interface ReplyHandler {
    void reply(Object answer);
}
