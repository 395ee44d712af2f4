// Stand-in: short name for com.google.android.exoplayer2.util.Util, handing on to it.
package c.c.a.a.j1;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

public final class h0 {

    private h0() {}

    /** getUserAgent(Context, String). */
    public static String a(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
