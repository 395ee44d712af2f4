// Stand-in: short name for com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection; only its nested Factory is used.
package c.c.a.a.h1;

import c.c.a.a.i1.p;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.common.collect.ImmutableList;

public final class b_2 {

    private b_2() {}

    /**
     * AdaptiveTrackSelection.Factory(BandwidthMeter). The 2.14.2 factory is given the player's
     * meter when it creates a selection; the meter given here is used in its place.
     */
    public static class d_2 extends AdaptiveTrackSelection.Factory {

        private final p bandwidthMeter;

        public d_2(p bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        protected AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, BandwidthMeter playerMeter, ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint> adaptationCheckpoints) {
            return super.createAdaptiveTrackSelection(group, tracks, type, bandwidthMeter.meter, adaptationCheckpoints);
        }
    }
}
