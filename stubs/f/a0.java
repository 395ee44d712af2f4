// Stand-in: short name for okhttp3.Request, wrapping the real one.
package f;

import okhttp3.Request;

public final class a0 {

    final Request request;

    a0(Request request) {
        this.request = request;
    }

    public static final class a_2 {

        private final Request.Builder builder = new Request.Builder();

        public a_2 b(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(b0 body) {
            builder.post(body.toRequestBody());
            return this;
        }

        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a0 a() {
            return new a0(builder.build());
        }
    }
}
