// Stand-in: short name for com.google.android.exoplayer2.source.TrackGroupArray, holding the real one.
package c.c.a.a.f1;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class a0 {

    public final TrackGroupArray trackGroups;

    public a0(TrackGroupArray trackGroups) {
        this.trackGroups = trackGroups;
    }
}
