// Stand-in: short name for okhttp3.MultipartBody (a b0), wrapping the real one.
package f;

import okhttp3.MultipartBody;

public final class w extends b0 {

    public static final v f_4 = new v(MultipartBody.FORM);

    w(MultipartBody body) {
        super(body);
    }

    public static final class a_2 {

        private final MultipartBody.Builder builder = new MultipartBody.Builder();

        public a_2 a(v type) {
            builder.setType(type.mediaType);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public a_2 a(String name, String filename, b0 body) {
            builder.addFormDataPart(name, filename, body.toRequestBody());
            return this;
        }

        public w a() {
            return new w(builder.build());
        }
    }
}
