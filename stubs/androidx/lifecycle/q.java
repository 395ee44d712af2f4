// Stand-in: short name for androidx.lifecycle.Observer, handing on to it.
package androidx.lifecycle;

public interface q<T> extends Observer<T> {
}
