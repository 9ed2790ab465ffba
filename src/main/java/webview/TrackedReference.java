/*
 * Weak reference that is enqueued on its registry's queue once its instance is collected.
 */
package webview;

import java.lang.ref.WeakReference;

public class TrackedReference extends WeakReference<Object> {
    public TrackedReference(Object instance, InstanceRegistry registry) {
        super(instance, registry.referenceQueue);
    }
}
