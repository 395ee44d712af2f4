// Stand-in: short name for com.google.android.exoplayer2.trackselection.DefaultTrackSelector, handing on to it.
package c.c.a.a.h1;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

public class d_2 extends DefaultTrackSelector {

    public d_2(ExoTrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }
}
