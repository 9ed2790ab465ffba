/*
 * CompletableFuture whose completion listener runs on the given executor and receives either the
 * result or the throwable.
 */
package tasks;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public class PendingResult extends CompletableFuture<Object> {
    public void addCompletionListener(Executor executor, BiConsumer<Object, Throwable> listener) {
        whenCompleteAsync(listener, executor);
    }
}
