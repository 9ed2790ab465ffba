/*
 * Logs the answer to a strong-reference removal, tagged with the instance identifier.
 */
package webview;

import android.util.Log;

public class RemovalReply {
    final Long identifier;

    public RemovalReply(Long identifier) {
        this.identifier = identifier;
    }

    public void done(Object answer) {
        Log.d("InstanceRegistry", "removeStrongReference " + identifier + " answered " + answer);
    }
}
