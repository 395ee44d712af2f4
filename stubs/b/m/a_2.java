// Stand-in: short name for androidx.multidex.MultiDex (final), handing on to it.
package b.m;

import android.content.Context;

import androidx.multidex.MultiDex;

public final class a_2 {

    private a_2() {
    }

    public static void c(Context context) {
        MultiDex.install(context);
    }
}
