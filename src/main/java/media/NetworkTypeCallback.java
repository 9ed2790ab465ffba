/*
 * Weakly holds a listener and asks a monitor for the current network type.
 */
package media;

import java.lang.ref.WeakReference;

public class NetworkTypeCallback {
    public interface Monitor {
        int currentNetworkType();
    }

    public WeakReference<Object> listenerRef;
    public Monitor monitor;
}
