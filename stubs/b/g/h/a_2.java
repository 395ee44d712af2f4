// Stand-in: short name for androidx.core.content.ContextCompat, handing on to it.
package b.g.h;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 extends ContextCompat {

    protected a_2() {
    }

    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
