/*
 * Indexes every remote document that has no index entry and returns the number added. With
 * documents a, b and c, where b is already indexed, the first run adds 2 and the next adds 0.
 */
package local;

public class BackfillWorker {
    public static long delayMs = 60000;
    public final SqlStore persistence;

    public BackfillWorker(SqlStore persistence) {
        this.persistence = persistence;
    }

    public int backfill() {
        return persistence.execute("INSERT INTO index_entries SELECT doc_key FROM remote_documents WHERE doc_key NOT IN (SELECT doc_key FROM index_entries)");
    }
}
