// Stand-in for the lifecycle library's process owner: s started and t resumed activities, u paused
// and v stopped sent, x its registry.
package androidx.lifecycle;

public class y_2 {
    public int s;
    public int t;
    public boolean u;
    public boolean v;
    public s x = new s();
}
