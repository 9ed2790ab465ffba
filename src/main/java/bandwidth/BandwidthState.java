/*
 * Mutable state of a bandwidth meter: the network type, the country, the current estimate, byte
 * and time counters, a sampler, and a listener that receives reported samples.
 */
package bandwidth;

import android.content.Context;
import android.os.SystemClock;
import messaging.ReplyHandler;

public class BandwidthState {
    static final long[] ESTIMATES = {1000000, 1000000, 6000000, 200000, 1000000, 3000000, 1000000, 10000000, 1000000};

    public int networkType;
    public boolean resetOnChange;
    public String countryCode;
    public Context context;
    public long estimate;
    public Object clock = SystemClock.class;
    public int streamCount;
    public long sampleStartMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;
    public SlidingSampler sampler = new SlidingSampler();
    public ReplyHandler listener;

    public long initialEstimate(int type) {
        // A type past the end of the table falls back to entry 0. For example, type 5 gives
        // 3000000 and type 12 gives 1000000.
        return ESTIMATES[type < ESTIMATES.length ? type : 0];
    }

    public void report(int elapsedMs, long bytes, long bitrate) {
        listener.reply(new long[]{elapsedMs, bytes, bitrate});
    }
}
