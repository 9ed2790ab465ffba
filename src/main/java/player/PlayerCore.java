/*
 * Holds the player's context and the holder for its audio state.
 */
package player;

import android.content.Context;
import app.firestore.dispatch.SharedHolder;

public class PlayerCore {
    public SharedHolder audioState;
    public Context context;
}
