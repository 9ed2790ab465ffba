/*
 * Tracks whether rendering was invalidated; invalidate sets the flag.
 */
package render;

public class RenderHost {
    public boolean invalid;

    public void invalidate() {
        invalid = true;
    }
}
