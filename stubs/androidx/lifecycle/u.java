// Stand-in: short name for androidx.lifecycle.ViewModel, handing on to it.
package androidx.lifecycle;

public abstract class u extends ViewModel {
}
