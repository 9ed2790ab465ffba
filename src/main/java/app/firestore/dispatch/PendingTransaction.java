/*
 * Buffers writes by key and passes the whole map to the datastore on commit; a later set on the
 * same key replaces the earlier document.
 */
package app.firestore.dispatch;

import java.util.HashMap;
import remote.DatastoreClient;

public class PendingTransaction {
    final DatastoreClient datastore;
    final HashMap<String, Object> writes = new HashMap<>();

    public PendingTransaction(DatastoreClient datastore) {
        this.datastore = datastore;
    }

    public void set(String key, Object doc) {
        writes.put(key, doc);
    }

    public void commit() {
        datastore.commit(writes);
    }
}
