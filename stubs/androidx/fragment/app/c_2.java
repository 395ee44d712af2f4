// Stand-in: short name for androidx.fragment.app.DialogFragment, handing on to it.
package androidx.fragment.app;

public class c_2 extends DialogFragment {
}
