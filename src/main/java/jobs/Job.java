/*
 * Reads the controller's deferred action when the job runs, not when it is built, so the action in
 * place at run time is the one dispatched as kind 12.
 */
package jobs;

import app.firestore.dispatch.DispatchRunnable;
import host.HostController;

/** Kind 15: the controller's step, which runs its deferred action. */
public class Job implements Runnable {
    final Object target;

    public Job(int kind, Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        new DispatchRunnable(12, ((HostController) target).deferred).run();
    }
}
