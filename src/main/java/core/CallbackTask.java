/*
 * Adapts two targets to standard callback shapes. As a Supplier it runs an index backfill and
 * returns the number of rows inserted. As a ReplyHandler it forwards the answer to a RemovalReply,
 * which logs it.
 */
package core;

import java.util.function.Supplier;
import local.BackfillWorker;
import messaging.ReplyHandler;
import webview.RemovalReply;

/** Kind 4: the backfill transaction body. Kind 12: the reply handler of a removal message. */
public class CallbackTask implements Supplier<Object>, ReplyHandler {
    final Object target;

    public CallbackTask(int kind, Object target) {
        this.target = target;
    }

    @Override
    public Object get() {
        return ((BackfillWorker) target).backfill();
    }

    @Override
    public void reply(Object answer) {
        ((RemovalReply) target).done(answer);
    }
}
