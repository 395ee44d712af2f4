// Stand-in: short name for androidx.appcompat.app.AlertDialog; only its nested Builder is used.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class d_2 {

    // Stand-in: short name for AlertDialog.Builder, handing on to it.
    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        public a_2 b(int titleId) {
            setTitle(titleId);
            return this;
        }

        public a_2 b(CharSequence title) {
            setTitle(title);
            return this;
        }

        public a_2 a(int messageId) {
            setMessage(messageId);
            return this;
        }

        public a_2 a(CharSequence message) {
            setMessage(message);
            return this;
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(textId, listener);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog a() {
            return create();
        }

        public AlertDialog c() {
            return show();
        }
    }
}
