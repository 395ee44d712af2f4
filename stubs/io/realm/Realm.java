// Stand-in for Realm (no served Realm runs on a JVM): io.realm.Realm; the instances handed out are its short-named subclass v.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class Realm {
    static Context context;
    static z defaultConfiguration;
    final Store store;
    final Handler handler = looper();
    boolean closed;

    Realm(Store store) {
        this.store = store;
    }

    static Handler looper() {
        return Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
    }

    static void post(Handler handler, Runnable runnable) {
        if (handler == null) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static Realm getDefaultInstance() {
        return new v(Store.open(defaultConfiguration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) Store.copy(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.deleteAll(store.table(clazz));
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (!closed) {
            closed = true;
            store.release();
        }
    }

    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess) {
        async(transaction, new Runnable() {
            @Override
            public void run() {
                onSuccess.onSuccess();
            }
        }, null);
    }

    /** Runs the body, then writes the file and tells the listeners of what changed. */
    void execute(Transaction transaction) {
        Set<Object> changed;
        synchronized (store) {
            transaction.execute(this);
            changed = store.save();
        }
        store.notify(changed);
    }

    /** The async form runs later on the calling thread's looper (at once on a thread without one), then calls back. */
    void async(final Transaction transaction, final Runnable onSuccess, final v.b_2.a_2 onError) {
        store.retain();
        post(handler, new Runnable() {
            @Override
            public void run() {
                try {
                    execute(transaction);
                } catch (RuntimeException e) {
                    if (onError == null) {
                        throw e;
                    }
                    onError.onError(e);
                    return;
                } finally {
                    store.release();
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
