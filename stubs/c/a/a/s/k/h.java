// Stand-in: short name for com.bumptech.glide.request.target.Target, wrapping the real one.
package c.a.a.s.k;

import com.bumptech.glide.request.target.Target;

public final class h<R> {

    final Target<R> target;

    public h(Target<R> target) {
        this.target = target;
    }
}
