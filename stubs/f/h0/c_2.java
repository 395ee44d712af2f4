// Stand-in: short name for okhttp3.internal.Util, handing on its UTF-8 charset.
package f.h0;

import okhttp3.internal.Util;

import java.nio.charset.Charset;

public final class c_2 {

    public static final Charset i = Util.UTF_8;

    private c_2() {
    }
}
