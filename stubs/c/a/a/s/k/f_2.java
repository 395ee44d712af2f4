// Stand-in: short name for com.bumptech.glide.request.target.SimpleTarget, extending it; the code's override gets the short Transition.
package c.a.a.s.k;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class f_2<Z> extends SimpleTarget<Z> {

    public abstract void onResourceReady(Z resource, c.a.a.s.l.f_2<? super Z> transition);

    @Override
    public final void onResourceReady(Z resource, Transition<? super Z> transition) {
        onResourceReady(resource, transition == null ? null : new c.a.a.s.l.f_2<>(transition));
    }
}
