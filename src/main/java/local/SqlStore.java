/*
 * Creates every table from SCHEMA when constructed, then serves all local data through two entry
 * points. query turns each argument into text and returns a Query that opens a fresh cursor on
 * every forEach and closes it afterwards. execute binds each argument by its Java type and returns
 * the number of rows changed. runTransaction wraps a body in one SQLite transaction. The store
 * also hands out per-user mutation, overlay and index helpers that all share this database.
 */
package local;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.firestore.dispatch.SharedHolder;
import core.Account;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** One in-memory SQLite database holding the local documents, mutations, overlays and indexes. */
public class SqlStore {
    static final String[] SCHEMA = {
        "CREATE TABLE data_migrations (migration_name TEXT PRIMARY KEY)",
        "CREATE TABLE mutation_queues (uid TEXT)",
        "CREATE TABLE mutations (uid TEXT, batch_id INTEGER, doc_key TEXT, value TEXT)",
        "CREATE TABLE remote_documents (doc_key TEXT PRIMARY KEY, value TEXT)",
        "CREATE TABLE index_entries (doc_key TEXT)",
        "CREATE TABLE target_documents (target_id INTEGER, doc_key TEXT)",
        "CREATE TABLE document_overlays (uid TEXT, doc_key TEXT, batch_id INTEGER, value TEXT, PRIMARY KEY (uid, doc_key))"};

    final SQLiteDatabase db = SQLiteDatabase.create(null);
    /**
     * This field is set before the constructor body creates the tables, which works because
     * DocumentCache only stores the reference.
     */
    public final DocumentCache documentCache = new DocumentCache(this);

    public SqlStore() {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    public class Query {
        final String sql;
        final String[] args;

        Query(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }

        public Cursor openCursor() {
            return db.rawQuery(sql, args);
        }

        public void forEach(Consumer<Cursor> handler) {
            // try-with-resources closes the cursor even when the handler throws.
            try (Cursor cursor = openCursor()) {
                while (cursor.moveToNext()) {
                    handler.accept(cursor);
                }
            }
        }
    }

    public Query query(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // String.valueOf turns every argument into text, and a null argument becomes the text
            // null. For example, an Integer target id 2 is bound as '2'.
            values[i] = String.valueOf(args[i]);
        }
        return new Query(sql, values);
    }

    public int execute(String sql, Object... args) {
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // bindObjectToProgram chooses the binding from the Java type, so numbers and
                // Booleans bind as numbers and null binds as SQL NULL.
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return statement.executeUpdateDelete();
        }
    }

    public Object runTransaction(String label, Supplier<Object> body) {
        db.beginTransaction();
        try {
            // If the body throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back every change the body made.
            Object result = body.get();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public MutationStore mutationStoreFor(Account user, Object indexManager) {
        SharedHolder store = new SharedHolder();
        store.target = this;
        // The uid becomes the holder's value, which allBatches binds to select only this user's
        // mutation rows.
        store.value = user.uid;
        return store;
    }

    /**
     * The worker's SQL has no uid filter, so every user's helper backfills the same shared
     * index_entries table.
     */
    public BackfillWorker indexManagerFor(Account user) {
        return new BackfillWorker(this);
    }

    public OverlayStore overlayStoreFor(Account user) {
        return new OverlayStore(this, user.uid);
    }
}
