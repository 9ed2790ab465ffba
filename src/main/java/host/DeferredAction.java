/*
 * Pairs a binding with a pending value that a deferred run consumes.
 */
package host;

import com.google.android.gms.internal.measurement.J1_2;

public class DeferredAction {
    public J1_2 binding;
    public Object pending;
}
