/*
 * Gives a player access to its analytics event collector.
 */
package player;

import analytics.EventCollector;

public class PlayerHost {
    public EventCollector analytics;
}
