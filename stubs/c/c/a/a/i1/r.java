// Stand-in: short name for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory, handing on to it.
package c.c.a.a.i1;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class r implements DataSource.Factory {

    private final DefaultDataSourceFactory factory;

    public r(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
        factory = new DefaultDataSourceFactory(context, listener, baseDataSourceFactory);
    }

    public r(Context context, String userAgent) {
        factory = new DefaultDataSourceFactory(context, userAgent);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
