// Stand-in: short name for com.bumptech.glide.request.target.ImageViewTarget, extending it.
package c.a.a.s.k;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public abstract class d_2<Z> extends ImageViewTarget<Z> {

    public d_2(ImageView view) {
        super(view);
    }
}
