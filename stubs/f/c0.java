// Stand-in: short name for okhttp3.Response, wrapping the real one.
package f;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class c0 {

    private final Response response;

    c0(Response response) {
        this.response = response;
    }

    public ResponseBody a() {
        return response.body();
    }

    public int c() {
        return response.code();
    }
}
