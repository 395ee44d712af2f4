// Stand-in: short name for androidx.core.content.res.ResourcesCompat (final), handing on to it.
package b.g.h.d;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public final class f_2 {

    private f_2() {
    }

    public static Typeface a(Context context, int id) {
        return ResourcesCompat.getFont(context, id);
    }
}
