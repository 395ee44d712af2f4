// Stand-in: short name for the youtube player's AbstractYouTubePlayerListener, handing on to it.
package c.d.a.i.a.g;

import c.d.a.i.a.e_2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public abstract class a_2 extends AbstractYouTubePlayerListener {

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        onReady(new e_2(youTubePlayer));
    }

    /** onReady(YouTubePlayer), with the player under its short name. */
    public void onReady(e_2 youTubePlayer) {
    }
}
