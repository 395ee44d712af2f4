// Stand-in: short name for androidx.core.app.NotificationManagerCompat (final), wrapping it.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class j {
    private final NotificationManagerCompat manager;

    private j(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    public static j a(Context context) {
        return new j(NotificationManagerCompat.from(context));
    }

    public void a(int id) {
        manager.cancel(id);
    }

    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
