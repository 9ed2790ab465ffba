/*
 * Carries the flag that marks an audio output as needing a reset.
 */
package audio;

public class AudioOutput {
    public boolean needsReset;
}
