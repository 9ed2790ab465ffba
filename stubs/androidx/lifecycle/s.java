// Stand-in for the lifecycle library's registry: e moves it to an event and tells its observers.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.function.Consumer;

public class s {
    public j_2 state;
    public final ArrayList<Consumer<j_2>> observers = new ArrayList<>();

    public void e(j_2 event) {
        state = event;
        for (Consumer<j_2> observer : observers) {
            observer.accept(event);
        }
    }
}
