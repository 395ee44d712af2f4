// Stand-in: short name for androidx.core.util.Pair, handing on to it; a and b_4 are first and second.
package b.g.o;

import androidx.core.util.Pair;

public class d_2<F, S> extends Pair<F, S> {
    public final F a;
    public final S b_4;

    public d_2(F first, S second) {
        super(first, second);
        this.a = first;
        this.b_4 = second;
    }
}
