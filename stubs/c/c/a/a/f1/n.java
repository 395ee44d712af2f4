// Stand-in: short name for ExtractorMediaSource (2.9/2.10), holding the ProgressiveMediaSource of ExoPlayer 2.14.2.
package c.c.a.a.f1;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Unlike ExtractorMediaSource, which is itself a MediaSource, this class only holds one, built by
 * ProgressiveMediaSource, so the player takes its source field.
 */
public final class n {

    public final MediaSource source;

    private n(MediaSource source) {
        this.source = source;
    }

    /** ExtractorMediaSource.Factory. */
    public static final class b_2 {

        private final ProgressiveMediaSource.Factory factory;

        public b_2(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        /** createMediaSource(Uri). */
        public n a(Uri uri) {
            return new n(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }
}
