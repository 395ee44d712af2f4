// Stand-in: short name for com.bumptech.glide.request.transition.Transition, wrapping the real one.
package c.a.a.s.l;

import com.bumptech.glide.request.transition.Transition;

public final class f_2<R> {

    final Transition<R> transition;

    public f_2(Transition<R> transition) {
        this.transition = transition;
    }
}
