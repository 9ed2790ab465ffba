// Stand-in for the remote datastore server: an in-memory store of the documents that commits send.
package remote;

import java.util.HashMap;
import java.util.Map;

public class DatastoreClient {
    public final HashMap<String, Object> documents = new HashMap<>();

    public synchronized void commit(Map<String, Object> writes) {
        documents.putAll(writes);
    }
}
