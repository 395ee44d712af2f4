// Stand-in: short name for androidx.lifecycle.MutableLiveData, handing on to it.
package androidx.lifecycle;

public class p<T> extends MutableLiveData<T> {

    public T a() {
        return getValue();
    }

    public void a(LifecycleOwner owner, Observer<? super T> observer) {
        observe(owner, observer);
    }

    public void a(T value) {
        postValue(value);
    }

    public void b(T value) {
        setValue(value);
    }

    public void a(LifecycleOwner owner) {
        removeObservers(owner);
    }

    public void a(Observer<? super T> observer) {
        removeObserver(observer);
    }
}
