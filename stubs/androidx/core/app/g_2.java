// Stand-in: short name for androidx.core.app.NotificationCompat; its nested Builder and Action hand on to the real ones.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class g_2 {

    // Stand-in: short name for NotificationCompat.Builder, handing on to it.
    public static class e_2 extends NotificationCompat.Builder {

        public e_2(Context context, String channelId) {
            super(context, channelId);
        }

        public e_2 b(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public e_2 a(CharSequence text) {
            setContentText(text);
            return this;
        }

        public e_2 a(NotificationCompat.Style style) {
            setStyle(style);
            return this;
        }

        public e_2 c(boolean show) {
            setShowWhen(show);
            return this;
        }

        public e_2 c(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public e_2 b(int visibility) {
            setVisibility(visibility);
            return this;
        }

        public e_2 a(NotificationCompat.Action action) {
            addAction(action);
            return this;
        }

        public e_2 a(Bitmap icon) {
            setLargeIcon(icon);
            return this;
        }

        public Notification a() {
            return build();
        }
    }

    // Stand-in: short name for NotificationCompat.Action, handing on to it.
    public static class a_2 extends NotificationCompat.Action {

        public a_2(int icon, CharSequence title, PendingIntent intent) {
            super(icon, title, intent);
        }
    }
}
