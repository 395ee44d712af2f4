// Stand-in: short name for com.bumptech.glide.request.RequestListener; c.a.a.j hands it on as a real one.
package c.a.a.s;

import c.a.a.o.a_2;
import c.a.a.o.p.p;
import c.a.a.s.k.h;

public interface f_2<R> {

    boolean onLoadFailed(p e, Object model, h<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, h<R> target, a_2 dataSource, boolean isFirstResource);
}
