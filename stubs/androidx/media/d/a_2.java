// Stand-in: short name for androidx.media.app.NotificationCompat.MediaStyle, handing on to it.
package androidx.media.d;

import android.app.PendingIntent;

import androidx.media.app.NotificationCompat;

public class a_2 extends NotificationCompat.MediaStyle {

    public a_2 a(boolean show) {
        setShowCancelButton(show);
        return this;
    }

    public a_2 a(PendingIntent intent) {
        setCancelButtonIntent(intent);
        return this;
    }

    public a_2 a(int... actions) {
        setShowActionsInCompactView(actions);
        return this;
    }
}
