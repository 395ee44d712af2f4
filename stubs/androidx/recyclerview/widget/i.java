// Stand-in: short name for androidx.recyclerview.widget.LinearSnapHelper, handing on to it.
package androidx.recyclerview.widget;

public class i extends LinearSnapHelper {

    public void a(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
