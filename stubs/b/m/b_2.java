// Stand-in: short name for androidx.multidex.MultiDexApplication, handing on to it.
package b.m;

import androidx.multidex.MultiDexApplication;

public class b_2 extends MultiDexApplication {
}
