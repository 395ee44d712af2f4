// Stand-in: short name for androidx.appcompat.widget.AppCompatImageView, handing on to it.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class o extends AppCompatImageView {

    public o(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
