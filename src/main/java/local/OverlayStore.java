/*
 * Saves per-user overlays. INSERT OR REPLACE on the (uid, doc_key) key keeps only the latest batch
 * and value for each document.
 */
package local;

public class OverlayStore {
    final SqlStore store;
    final String uid;

    OverlayStore(SqlStore store, String uid) {
        this.store = store;
        this.uid = uid;
    }

    public void save(Object key, int batchId, Object doc) {
        store.execute("INSERT OR REPLACE INTO document_overlays VALUES (?, ?, ?, ?)", uid, key, batchId, doc);
    }
}
