/*
 * Collects in two steps. It first deletes the document links of every target that is not in the
 * active set. It then deletes the remote documents that no remaining link names and returns that
 * count.
 */
package local;

import java.util.ArrayList;

public class GarbageCollector {
    public final SqlStore persistence;

    public GarbageCollector(SqlStore persistence) {
        this.persistence = persistence;
    }

    public CollectionResult collect(CollectionTarget target) {
        ArrayList<Integer> stale = new ArrayList<>();
        persistence.query("SELECT DISTINCT target_id FROM target_documents").forEach(row -> stale.add(row.getInt(0)));
        // For example, with links (1,a), (2,a) and (2,b) and only target 1 active, target 2's
        // links go and only a stays linked, so b and c are deleted and 2 is returned.
        stale.removeAll(target.active);
        for (Integer id : stale) {
            persistence.execute("DELETE FROM target_documents WHERE target_id = ?", id);
        }
        return new CollectionResult(persistence.execute("DELETE FROM remote_documents WHERE doc_key NOT IN (SELECT doc_key FROM target_documents)"));
    }
}
