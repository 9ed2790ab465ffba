/*
 * Looks up remote documents one key at a time, so every requested key appears in the result.
 */
package local;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DocumentCache {
    final SqlStore store;

    DocumentCache(SqlStore store) {
        this.store = store;
    }

    /** Maps every key to its cached document, or to null when none is cached. */
    public Map<Object, Object> getAll(Set<?> keys) {
        Map<Object, Object> docs = new HashMap<>();
        for (Object key : keys) {
            // Null is stored first so that a key with no row still maps to null; a row that is
            // found then overwrites it.
            docs.put(key, null);
            store.query("SELECT value FROM remote_documents WHERE doc_key = ?", key).forEach(row -> docs.put(key, row.getString(0)));
        }
        return docs;
    }
}
