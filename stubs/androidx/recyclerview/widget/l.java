// Stand-in: short name for androidx.recyclerview.widget.PagerSnapHelper, handing on to it.
package androidx.recyclerview.widget;

public class l extends PagerSnapHelper {

    public void a(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
