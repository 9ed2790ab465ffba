// Stand-in for the lifecycle library's process owner, whose AAR Maven can't put on a class path.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    /**
     * Both flags start false here, while the library starts them true.
     */
    public boolean pauseSent;
    public boolean stopSent;
    public LifecycleRegistry registry = new LifecycleRegistry();
}
