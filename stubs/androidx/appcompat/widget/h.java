// Stand-in: short name for androidx.appcompat.widget.AppCompatCheckedTextView, handing on to it.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class h extends AppCompatCheckedTextView {

    public h(Context context) {
        super(context);
    }

    public h(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public h(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
