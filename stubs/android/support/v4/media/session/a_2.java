// Stand-in for the support library's assertion helper.
package android.support.v4.media.session;

public class a_2 {
    public static void i(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
