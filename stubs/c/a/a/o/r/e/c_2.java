// Stand-in: short name for com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions, handing on its cross-fade factory.
package c.a.a.o.r.e;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public final class c_2 {

    private c_2() {
    }

    public static DrawableTransitionOptions c() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
