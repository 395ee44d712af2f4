// Stand-in: short name for com.google.android.exoplayer2.Player; only its nested EventListener is used.
package c.c.a.a;

import c.c.a.a.f1.a0;
import c.c.a.a.h1.j;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class n0 {

    private n0() {}

    /**
     * Player.EventListener. The callbacks whose parameter types have short names here are handed
     * on from the real ones; the others are the real callbacks themselves.
     */
    public interface b_2 extends Player.EventListener {

        void onTimelineChanged(x0 timeline, Object manifest, int reason);

        void onPlayerError(w error);

        void onTracksChanged(a0 trackGroups, j trackSelections);

        void onPlaybackParametersChanged(l0 playbackParameters);

        @Override
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            onTimelineChanged(new x0(timeline), manifest, reason);
        }

        @Override
        default void onPlayerError(ExoPlaybackException error) {
            onPlayerError(new w(error));
        }

        @Override
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            onTracksChanged(new a0(trackGroups), new j(trackSelections));
        }

        @Override
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            onPlaybackParametersChanged(new l0(playbackParameters));
        }
    }
}
