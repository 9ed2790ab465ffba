/*
 * Tracks an online state number and a timeout timer. reportFailure logs the message at debug level
 * under the tracker's tag.
 */
package remote;

import support.Utils;

public class OnlineStateTracker {
    public Object timeoutTimer;
    public int state;

    public void reportFailure(String message) {
        Utils.log(1, "OnlineStateTracker", "%s", new Object[]{message});
    }

    public void setState(int state) {
        this.state = state;
    }
}
