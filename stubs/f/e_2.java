// Stand-in: short name for okhttp3.Call, wrapping the real one.
package f;

import okhttp3.Call;

import java.io.IOException;

public final class e_2 {

    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    public c0 o() throws IOException {
        return new c0(call.execute());
    }
}
