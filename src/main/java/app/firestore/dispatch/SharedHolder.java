/*
 * Reads one user's queued mutations back as batches by grouping the rows that share a batch id.
 */
package app.firestore.dispatch;

import java.util.ArrayList;
import local.MutationStore;
import local.SqlStore;
import model.Batch;

/** A task's parts; as a mutation store, target is the SqlStore and value the user's uid. */
public class SharedHolder implements MutationStore {
    public Object target;
    public Object action;
    public Object queue;
    public Object value;

    public ArrayList<Batch> allBatches() {
        ArrayList<Batch> batches = new ArrayList<>();
        ((SqlStore) target).query("SELECT batch_id, doc_key, value FROM mutations WHERE uid = ? ORDER BY batch_id, rowid", value).forEach(row -> {
            // Rows arrive sorted by batch_id and then rowid, so a new Batch starts only when the
            // id changes. For example, ids 1, 1, 2 give two batches, and the first holds its two
            // writes in insertion order.
            if (batches.isEmpty() || batches.get(batches.size() - 1).id != row.getInt(0)) {
                batches.add(new Batch(row.getInt(0)));
            }
            batches.get(batches.size() - 1).writes.put(row.getString(1), row.getString(2));
        });
        return batches;
    }
}
