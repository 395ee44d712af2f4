// Stand-in: short name for com.bumptech.glide.request.RequestOptions, wrapping the real one.
package c.a.a.s;

import android.graphics.Bitmap;

import c.a.a.o.n;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

public final class g_2 {

    private RequestOptions options;

    public g_2() {
        this(new RequestOptions());
    }

    private g_2(RequestOptions options) {
        this.options = options;
    }

    /** The options as they stand, for c.a.a.j to apply. */
    public RequestOptions requestOptions() {
        return options;
    }

    public g_2 a(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    @SuppressWarnings("unchecked")
    public g_2 a(n[] transformations) {
        options = options.transform((Transformation<Bitmap>[]) transformations);
        return this;
    }

    public g_2 a(n<Bitmap> transformation) {
        options = options.transform(transformation);
        return this;
    }

    public g_2 b() {
        options = options.centerCrop();
        return this;
    }

    public g_2 a(int resourceId) {
        options = options.error(resourceId);
        return this;
    }

    public g_2 b(int resourceId) {
        options = options.placeholder(resourceId);
        return this;
    }

    public g_2 c(int resourceId) {
        options = options.fallback(resourceId);
        return this;
    }

    public g_2 a(boolean skip) {
        options = options.skipMemoryCache(skip);
        return this;
    }

    public static g_2 M() {
        return new g_2(RequestOptions.centerCropTransform());
    }

    public static g_2 N() {
        return new g_2(RequestOptions.circleCropTransform());
    }

    public static g_2 f(int resourceId) {
        return new g_2(RequestOptions.placeholderOf(resourceId));
    }

    public static g_2 e(int size) {
        return new g_2(RequestOptions.overrideOf(size));
    }

    public static g_2 c(int width, int height) {
        return new g_2(RequestOptions.overrideOf(width, height));
    }
}
