// Stand-in: short name for androidx.collection.ArrayMap, handing on to it.
package b.d;

import androidx.collection.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {
}
