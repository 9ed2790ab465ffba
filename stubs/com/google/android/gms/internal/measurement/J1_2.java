// Stand-in for the measurement library's binding: u is its target, t_2 its run state.
package com.google.android.gms.internal.measurement;

public class J1_2 {
    public Object u;
    public Object t_2;

    public void e() {
        ((Runnable) u).run();
    }
}
