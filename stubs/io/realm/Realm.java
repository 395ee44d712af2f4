// Stand-in for Realm (no served Realm runs on a JVM): io.realm.Realm, with the members the app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Set;

public class Realm {
    static Context context;
    static RealmConfiguration defaultConfiguration;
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
        return new Realm(Store.open(defaultConfiguration));
    }

    public static void init(Context context) {
        Realm.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Unlike Realm, which throws IllegalStateException outside a write transaction, this writes to
     * the store at any time, and the file is written only at the next commit.
     */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            store.upsert(object);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        store.upsert(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) Store.copy(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.deleteAll(store.table(clazz));
    }

    public void deleteAll() {
        store.deleteAll();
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

    /** Runs the body, then writes the file and tells the listeners of what changed. */
    public void executeTransaction(Transaction transaction) {
        Set<Object> changed;
        synchronized (store) {
            // If the body throws, nothing is saved or reported. Unlike Realm, there is no
            // rollback: edits already made to stored objects stay in memory and reach the file at
            // the next commit.
            transaction.execute(this);
            changed = store.save();
        }
        store.notify(changed);
    }

    public void executeTransactionAsync(Transaction transaction) {
        async(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        async(transaction, new Runnable() {
            @Override
            public void run() {
                onSuccess.onSuccess();
            }
        }, onError);
    }

    /** The async form runs later on the calling thread's looper (at once on a thread without one), then calls back. */
    void async(final Transaction transaction, final Runnable onSuccess, final Transaction.OnError onError) {
        store.retain();
        post(handler, new Runnable() {
            @Override
            public void run() {
                try {
                    executeTransaction(transaction);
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

        interface OnError {
            void onError(Throwable error);
        }
    }
}
