/*
 * log formats its message and then logs level 1 at debug level and every other level at warn
 * level. audioManager fetches the audio system service from a context.
 */
package support;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class Utils {
    public static void log(int level, String tag, String format, Object[] args) {
        Log.println(level == 1 ? Log.DEBUG : Log.WARN, tag, String.format(format, args));
    }

    public static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
