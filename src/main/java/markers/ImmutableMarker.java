/*
 * Marker interface with no members, used to tag types.
 */
package markers;

public interface ImmutableMarker {
}
