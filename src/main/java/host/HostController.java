/*
 * Owns the executor that jobs run on and the deferred action they run.
 */
package host;

import java.util.concurrent.Executor;

public class HostController {
    public Executor executor;
    public DeferredAction deferred;
}
