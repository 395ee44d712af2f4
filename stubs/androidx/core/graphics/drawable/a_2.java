// Stand-in: short name for androidx.core.graphics.drawable.DrawableCompat (final), handing on to it.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class a_2 {

    private a_2() {
    }

    public static Drawable i(Drawable drawable) {
        return DrawableCompat.wrap(drawable);
    }

    public static void b(Drawable drawable, int tint) {
        DrawableCompat.setTint(drawable, tint);
    }
}
