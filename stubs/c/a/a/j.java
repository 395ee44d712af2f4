// Stand-in: short name for com.bumptech.glide.RequestBuilder, wrapping the real one.
package c.a.a;

import android.widget.ImageView;

import c.a.a.o.a_2;
import c.a.a.o.p.p;
import c.a.a.s.f_2;
import c.a.a.s.g_2;
import c.a.a.s.k.h;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

public final class j<T> {

    private RequestBuilder<T> builder;

    j(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public j<T> a(String string) {
        builder = builder.load(string);
        return this;
    }

    public j<T> a(Integer resourceId) {
        builder = builder.load(resourceId);
        return this;
    }

    public j<T> a(g_2 options) {
        builder = builder.apply(options.requestOptions());
        return this;
    }

    public j<T> a(TransitionOptions<?, ? super T> options) {
        builder = builder.transition(options);
        return this;
    }

    public ViewTarget<ImageView, T> a(ImageView view) {
        return builder.into(view);
    }

    public <Y extends Target<T>> Y a(Y target) {
        return builder.into(target);
    }

    /** The listener gets the short-named wrappers of what Glide reports. */
    public j<T> b(final f_2<T> listener) {
        builder = builder.listener(new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                return listener.onLoadFailed(e == null ? null : new p(e), model, new h<>(target), isFirstResource);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                return listener.onResourceReady(resource, model, new h<>(target), new a_2(dataSource), isFirstResource);
            }
        });
        return this;
    }

    public FutureTarget<T> b() {
        return builder.submit();
    }
}
