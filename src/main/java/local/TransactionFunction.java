/*
 * Runs a transaction body that buffers writes and returns a PendingResult.
 */
package local;

import app.firestore.dispatch.PendingTransaction;
import tasks.PendingResult;

public interface TransactionFunction {
    PendingResult apply(PendingTransaction transaction);
}
