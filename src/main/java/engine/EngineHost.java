/*
 * Holds an engine reference that detachEngine sets to null.
 */
package engine;

public class EngineHost {
    public Object engine;

    public void detachEngine() {
        engine = null;
    }
}
