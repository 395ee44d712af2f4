// Stand-in: short name for okhttp3.OkHttpClient, wrapping the real one.
package f;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public final class x {

    private final OkHttpClient client;

    x(OkHttpClient client) {
        this.client = client;
    }

    public e_2 a(a0 request) {
        return new e_2(client.newCall(request.request));
    }

    public static final class b_2 {

        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public b_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public b_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public b_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
