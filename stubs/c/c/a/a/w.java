// Stand-in: short name for com.google.android.exoplayer2.ExoPlaybackException, holding the real one.
package c.c.a.a;

import com.google.android.exoplayer2.ExoPlaybackException;

public final class w {

    public final ExoPlaybackException exception;

    w(ExoPlaybackException exception) {
        this.exception = exception;
    }
}
