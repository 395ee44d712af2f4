// Stand-in: short name for com.google.android.exoplayer2.SimpleExoPlayer, with the 2.9/2.10 calls the code makes handed on to 2.14.2.
package c.c.a.a;

import c.c.a.a.f1.n;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class w0 extends SimpleExoPlayer {

    w0(SimpleExoPlayer.Builder builder) {
        super(builder);
    }

    /** addListener(Player.EventListener). */
    public void a(n0.b_2 listener) {
        addListener(listener);
    }

    /** prepare(MediaSource). */
    public void a(n mediaSource) {
        // Unlike the single prepare(MediaSource) call of 2.9, 2.14.2 needs two steps: the source
        // is set first, which also resets the position to the start, and then it is prepared.
        setMediaSource(mediaSource.source);
        prepare();
    }

    /** setPlayWhenReady(boolean). */
    public void a(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }

    /** getPlayWhenReady(). */
    public boolean h() {
        return getPlayWhenReady();
    }

    /** setVolume(float). */
    public void a(float volume) {
        setVolume(volume);
    }

    /** setRepeatMode(int). */
    public void a(int repeatMode) {
        setRepeatMode(repeatMode);
    }

    /** seekTo(long). */
    public void a(long positionMs) {
        seekTo(positionMs);
    }

    /** getContentPosition(). */
    public long e() {
        return getContentPosition();
    }

    /** getCurrentPosition(). */
    public long x() {
        return getCurrentPosition();
    }

    /** getDuration(). */
    public long q() {
        return getDuration();
    }

    /** stop(). */
    public void z() {
        stop();
    }
}
