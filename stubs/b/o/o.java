// Stand-in: short name for androidx.transition.TransitionManager, handing on to it.
package b.o;

import android.view.ViewGroup;

import androidx.transition.TransitionManager;

public class o extends TransitionManager {

    public static void a(ViewGroup sceneRoot) {
        beginDelayedTransition(sceneRoot);
    }
}
