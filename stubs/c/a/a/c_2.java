// Stand-in: short name for com.bumptech.glide.Glide, handing on to Glide.with.
package c.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public final class c_2 {

    private c_2() {
    }

    public static Manager a(FragmentActivity activity) {
        return new Manager(Glide.with(activity));
    }

    public static Manager e(Context context) {
        return new Manager(Glide.with(context));
    }

    /** Wraps the RequestManager that Glide.with gives; the code calls it by short names but never names its type. */
    public static final class Manager {

        private final RequestManager manager;

        Manager(RequestManager manager) {
            this.manager = manager;
        }

        public j<Drawable> a(String string) {
            return new j<>(manager.load(string));
        }

        public j<Drawable> a(Uri uri) {
            return new j<>(manager.load(uri));
        }

        public j<Drawable> a(Drawable drawable) {
            return new j<>(manager.load(drawable));
        }

        public j<Drawable> a(Integer resourceId) {
            return new j<>(manager.load(resourceId));
        }

        public j<Bitmap> a() {
            return new j<>(manager.asBitmap());
        }

        public j<File> c() {
            return new j<>(manager.asFile());
        }
    }
}
