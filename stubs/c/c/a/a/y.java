// Stand-in: short name for ExoPlayerFactory (2.9/2.10), handing on to SimpleExoPlayer.Builder of ExoPlayer 2.14.2.
package c.c.a.a;

import android.content.Context;

import c.c.a.a.h1.d_2;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class y {

    private y() {}

    /** newSimpleInstance(Context, TrackSelector). */
    public static w0 a(Context context, d_2 trackSelector) {
        return new w0(new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector));
    }
}
