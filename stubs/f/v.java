// Stand-in: short name for okhttp3.MediaType, wrapping the real one.
package f;

import okhttp3.MediaType;

public final class v {

    final MediaType mediaType;

    v(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    static v of(MediaType mediaType) {
        return mediaType == null ? null : new v(mediaType);
    }

    /** MediaType.get: throws IllegalArgumentException for a string that is no media type. */
    public static v b(String string) {
        return new v(MediaType.get(string));
    }
}
