/*
 * Wraps the HostController that owns an executor and a deferred action.
 */
package host;

public class HostBinding {
    public HostController controller;
}
