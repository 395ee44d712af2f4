// Stand-in: short name for androidx.core.app.ActivityCompat, handing on to it.
package androidx.core.app;

import android.app.Activity;

public class a_2 extends ActivityCompat {

    protected a_2() {
    }

    public static boolean a(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
