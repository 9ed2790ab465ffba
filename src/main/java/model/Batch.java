/*
 * One mutation batch: its id and its writes keyed by document key, kept in insertion order by the
 * LinkedHashMap.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Set;

public class Batch {
    public final int id;
    public final LinkedHashMap<String, Object> writes = new LinkedHashMap<>();

    public Batch(int id) {
        this.id = id;
    }

    public Set<String> keys() {
        return writes.keySet();
    }
}
