// Stand-in: short name for com.google.android.exoplayer2.PlaybackParameters, holding the real one.
package c.c.a.a;

import com.google.android.exoplayer2.PlaybackParameters;

public final class l0 {

    public final PlaybackParameters parameters;

    l0(PlaybackParameters parameters) {
        this.parameters = parameters;
    }
}
