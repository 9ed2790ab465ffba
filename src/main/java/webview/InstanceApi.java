/*
 * Holds the messenger for instance calls; codecProvider is a static, replaceable factory for Codec
 * instances.
 */
package webview;

import java.util.function.Supplier;
import messaging.Codec;

public class InstanceApi {
    public static Supplier<Codec> codecProvider = Codec::new;
    public final Object messenger;

    public InstanceApi(Object messenger) {
        this.messenger = messenger;
    }
}
