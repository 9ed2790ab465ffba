/*
 * Reports how many remote documents one garbage collection pass deleted.
 */
package local;

public class CollectionResult {
    public final int documentsRemoved;

    public CollectionResult(int documentsRemoved) {
        this.documentsRemoved = documentsRemoved;
    }
}
