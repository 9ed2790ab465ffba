/*
 * Holds the store that the overlay migration reads and writes.
 */
package migration;

public class OverlayMigration {
    public Object store;
}
