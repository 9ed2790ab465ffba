/*
 * Marker type for stores of a user's queued mutations.
 */
package local;

public interface MutationStore {
}
