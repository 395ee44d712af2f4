// Stand-in: short name for androidx.core.content.FileProvider, handing on to it.
package b.g.h;

import androidx.core.content.FileProvider;

public class b_2 extends FileProvider {
}
