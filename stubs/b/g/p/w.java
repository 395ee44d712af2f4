// Stand-in: short name for androidx.core.view.ViewCompat, handing on to it.
package b.g.p;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class w extends ViewCompat {

    protected w() {
    }

    public static void a(View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(view, listener);
    }

    public static WindowInsetsCompat a(View view, WindowInsetsCompat insets) {
        return dispatchApplyWindowInsets(view, insets);
    }
}
