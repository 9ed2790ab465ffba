/*
 * Holds the loader state through which font prefetches reach jni.
 */
package startup;

public class FontPrefetcher {
    public Object loaderState;
}
