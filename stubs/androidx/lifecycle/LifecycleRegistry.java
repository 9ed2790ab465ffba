// Stand-in for the lifecycle library's registry, whose AAR Maven can't put on a class path: it moves
// to an event and tells its observers.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.function.Consumer;

public class LifecycleRegistry {
    public Lifecycle.Event state;
    public final ArrayList<Consumer<Lifecycle.Event>> observers = new ArrayList<>();

    /**
     * Notifies on every call, unlike the library, which skips an unchanged state.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event;
        for (Consumer<Lifecycle.Event> observer : observers) {
            observer.accept(event);
        }
    }
}
