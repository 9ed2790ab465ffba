/*
 * Holds the datastore that a transaction attempt commits to.
 */
package remote;

public class RemoteLink {
    public Object datastore;
}
