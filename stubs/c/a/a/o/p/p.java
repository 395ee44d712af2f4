// Stand-in: short name for com.bumptech.glide.load.engine.GlideException, wrapping the real one.
package c.a.a.o.p;

import com.bumptech.glide.load.engine.GlideException;

public final class p {

    final GlideException exception;

    public p(GlideException exception) {
        this.exception = exception;
    }
}
