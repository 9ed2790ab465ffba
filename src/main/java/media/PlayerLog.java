/*
 * Logs an error and its throwable at Android's error level.
 */
package media;

import android.util.Log;

public class PlayerLog {
    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
