/*
 * Broadcast receiver that records connectivity. Each broadcast sets connected to the opposite of
 * the no-connectivity extra. That extra defaults to false, so an intent without it counts as
 * connected. The owner's delegate takes updates of network type and whether the network is
 * metered.
 */
package support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkReceiver extends BroadcastReceiver {
    public static class State {
        public boolean connected;
    }

    public interface Delegate {
        void update(int type, boolean metered);
    }

    public static class Owner {
        public Delegate delegate;
    }

    public final State state = new State();
    public final Owner owner = new Owner();

    @Override
    public void onReceive(Context context, Intent intent) {
        state.connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    }
}
