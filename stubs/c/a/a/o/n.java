// Stand-in: short name for com.bumptech.glide.load.Transformation, extending it.
package c.a.a.o;

import com.bumptech.glide.load.Transformation;

public interface n<T> extends Transformation<T> {
}
