// Stand-in for the Flutter engine's native bridge: it counts the font manager prefetches asked of it.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public int fontManagerPrefetches;

    /**
     * Only counts, while the engine's version calls into native code.
     */
    public void prefetchDefaultFontManager() {
        fontManagerPrefetches++;
    }
}
