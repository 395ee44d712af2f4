// Stand-in: short name for com.google.android.exoplayer2.Timeline, holding the real one.
package c.c.a.a;

import com.google.android.exoplayer2.Timeline;

public final class x0 {

    public final Timeline timeline;

    x0(Timeline timeline) {
        this.timeline = timeline;
    }
}
