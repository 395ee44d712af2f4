// Stand-in: short name for com.google.android.exoplayer2.trackselection.TrackSelectionArray, holding the real one.
package c.c.a.a.h1;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class j {

    public final TrackSelectionArray trackSelections;

    public j(TrackSelectionArray trackSelections) {
        this.trackSelections = trackSelections;
    }
}
