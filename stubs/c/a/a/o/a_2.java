// Stand-in: short name for com.bumptech.glide.load.DataSource, wrapping the real value.
package c.a.a.o;

import com.bumptech.glide.load.DataSource;

public final class a_2 {

    final DataSource dataSource;

    public a_2(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
