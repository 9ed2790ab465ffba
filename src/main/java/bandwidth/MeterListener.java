/*
 * Links a listener back to the BandwidthState it updates.
 */
package bandwidth;

public class MeterListener {
    public BandwidthState meter;
}
