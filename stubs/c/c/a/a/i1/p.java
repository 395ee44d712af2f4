// Stand-in: short name for com.google.android.exoplayer2.upstream.DefaultBandwidthMeter, holding the real one.
package c.c.a.a.i1;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class p {

    public final DefaultBandwidthMeter meter;

    public p() {
        meter = new DefaultBandwidthMeter();
    }
}
