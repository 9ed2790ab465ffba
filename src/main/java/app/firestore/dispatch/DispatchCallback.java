/*
 * Serves two roles. As a BiConsumer it finishes a transaction attempt, committing the pending
 * transaction on success and storing the result or the error in the SharedHolder owner. As a
 * Supplier it runs a garbage collection pass of the GarbageCollector owner against the
 * CollectionTarget part.
 */
package app.firestore.dispatch;

import java.util.function.BiConsumer;
import java.util.function.Supplier;
import local.CollectionTarget;
import local.GarbageCollector;

/** Kind 0: completes a transaction attempt. Kind 4: the garbage collection body. */
public class DispatchCallback implements BiConsumer<Object, Throwable>, Supplier<Object> {
    final Object owner;
    final Object part;

    public DispatchCallback(Object owner, int kind, Object part) {
        this.owner = owner;
        this.part = part;
    }

    @Override
    public void accept(Object result, Throwable error) {
        // The commit runs before value is set to the result; on error nothing is committed and
        // value holds the Throwable.
        if (error == null) {
            ((PendingTransaction) part).commit();
            ((SharedHolder) owner).value = result;
        } else {
            ((SharedHolder) owner).value = error;
        }
    }

    @Override
    public Object get() {
        return ((GarbageCollector) owner).collect((CollectionTarget) part);
    }
}
