// Stand-in: short name for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, handing on to it.
package c.d.a.i.a;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public final class e_2 {

    private final YouTubePlayer player;

    public e_2(YouTubePlayer player) {
        this.player = player;
    }

    /** cueVideo(videoId, startSeconds). */
    public void b(String videoId, float startSeconds) {
        player.cueVideo(videoId, startSeconds);
    }

    /** pause(). */
    public void e() {
        player.pause();
    }
}
