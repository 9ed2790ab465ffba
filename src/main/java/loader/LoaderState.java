/*
 * Holds the jni object that a FontPrefetcher reaches through its loader state.
 */
package loader;

public class LoaderState {
    public Object jni;
}
