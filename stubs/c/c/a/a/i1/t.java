// Stand-in: short name for com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory, handing on to it.
package c.c.a.a.i1;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

/**
 * Only the user agent and listener constructor is offered, so timeouts and cross-protocol
 * redirects keep the defaults of DefaultHttpDataSourceFactory.
 */
public final class t implements x.a_2 {

    private final DefaultHttpDataSourceFactory factory;

    public t(String userAgent, TransferListener listener) {
        factory = new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    @Override
    public HttpDataSource createDataSource() {
        return factory.createDataSource();
    }

    @Override
    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return factory.getDefaultRequestProperties();
    }

    @Override
    public HttpDataSource.Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
        factory.setDefaultRequestProperties(defaultRequestProperties);
        return this;
    }
}
