/*
 * Tracks milliseconds since the last position check and the sink whose owner is an output.
 */
package audio;

public class PositionTracker {
    public static class Sink {
        public Object owner;
    }

    public long elapsedSinceCheckMs;
    public Sink sink;
}
