// Stand-in: short name for com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions, handing on its cross-fade factory.
package c.a.a.o.r.c;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

public final class f_2 {

    private f_2() {
    }

    public static BitmapTransitionOptions c() {
        return BitmapTransitionOptions.withCrossFade();
    }
}
