// Stand-in: short name for com.bumptech.glide.request.transition.DrawableCrossFadeFactory, wrapping the real one.
package c.a.a.s.l;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public final class c_2 {

    final DrawableCrossFadeFactory factory;

    c_2(DrawableCrossFadeFactory factory) {
        this.factory = factory;
    }

    public static final class a_2 {

        private final DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();

        public a_2 a(boolean crossFadeEnabled) {
            builder.setCrossFadeEnabled(crossFadeEnabled);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
