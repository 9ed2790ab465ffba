/*
 * Identifies a user by uid, which keys that user's mutation and overlay rows.
 */
package core;

public class Account {
    public final String uid;

    public Account(String uid) {
        this.uid = uid;
    }
}
