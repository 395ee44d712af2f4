// Stand-in: short name for okhttp3.FormBody (a b0), wrapping the real one.
package f;

import okhttp3.FormBody;

public final class q extends b0 {

    q(FormBody body) {
        super(body);
    }

    public static final class a_2 {

        private final FormBody.Builder builder = new FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public q a() {
            return new q(builder.build());
        }
    }
}
