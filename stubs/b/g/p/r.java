// Stand-in: short name for androidx.core.view.OnApplyWindowInsetsListener, handing on to it.
package b.g.p;

import androidx.core.view.OnApplyWindowInsetsListener;

public interface r extends OnApplyWindowInsetsListener {
}
