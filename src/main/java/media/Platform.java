package media;

import android.os.Build;

public class Platform {
    public static final String debugInfo = Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.VERSION.SDK_INT;
}
