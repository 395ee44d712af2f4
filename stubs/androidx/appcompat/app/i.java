// Stand-in: short name for androidx.appcompat.app.AppCompatDialogFragment, handing on to it.
package androidx.appcompat.app;

public class i extends AppCompatDialogFragment {
}
