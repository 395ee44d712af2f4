// Stand-in: short name for okhttp3.RequestBody; a0.a_2 hands each one on to OkHttp as a real RequestBody.
package f;

import g.d_2;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class b0 {

    // The real body when OkHttp made it (create, FormBody, MultipartBody); null for the app's own subclasses.
    private final RequestBody body;

    public b0() {
        this.body = null;
    }

    b0(RequestBody body) {
        this.body = body;
    }

    public v contentType() {
        return v.of(body.contentType());
    }

    /** An IOException of the sink comes out as an UncheckedIOException, and goes back to OkHttp as the IOException. */
    public void writeTo(d_2 sink) {
        try {
            body.writeTo(sink.sink);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    RequestBody toRequestBody() {
        if (body != null) {
            return body;
        }
        final b0 self = this;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                v type = self.contentType();
                return type == null ? null : type.mediaType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    self.writeTo(new d_2(sink));
                } catch (UncheckedIOException e) {
                    throw e.getCause();
                }
            }
        };
    }

    public static b0 create(v contentType, String content) {
        return new b0(RequestBody.create(contentType == null ? null : contentType.mediaType, content)) { };
    }

    public static b0 create(v contentType, File file) {
        return new b0(RequestBody.create(contentType == null ? null : contentType.mediaType, file)) { };
    }

    public static b0 create(v contentType, byte[] content) {
        return new b0(RequestBody.create(contentType == null ? null : contentType.mediaType, content)) { };
    }
}
