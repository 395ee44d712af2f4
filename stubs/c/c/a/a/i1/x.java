// Stand-in: short name for com.google.android.exoplayer2.upstream.HttpDataSource; only its nested factory type is used.
package c.c.a.a.i1;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class x {

    private x() {}

    /** HttpDataSource.BaseFactory as the code declares it. */
    public interface a_2 extends HttpDataSource.Factory {

        /** setDefaultRequestProperty(name, value): gone in 2.14.2, set on the default properties. */
        default void a(String name, String value) {
            getDefaultRequestProperties().set(name, value);
        }
    }
}
