// Stand-in: short name for okio.BufferedSink, wrapping the real one.
package g;

import okio.BufferedSink;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

public final class d_2 {

    public final BufferedSink sink;

    public d_2(BufferedSink sink) {
        this.sink = sink;
    }

    /** writeString; an IOException comes out unchecked (f.b0 gives it back to OkHttp as the IOException). */
    public d_2 a(String string, Charset charset) {
        try {
            sink.writeString(string, charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
