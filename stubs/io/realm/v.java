// Stand-in for Realm (no served Realm runs on a JVM): short name v for Realm, with the short-named members the app calls.
package io.realm;

import android.content.Context;

import java.util.Collection;

public class v extends Realm {

    v(Store store) {
        super(store);
    }

    public static v x() {
        return (v) getDefaultInstance();
    }

    public static void b(Context context) {
        Realm.context = context;
    }

    public static void c(z configuration) {
        defaultConfiguration = configuration;
    }

    public <E extends RealmModel> RealmQuery<E> c(Class<E> clazz) {
        return where(clazz);
    }

    public void a(final b_2 transaction) {
        execute(wrap(transaction));
    }

    public void b(b_2 transaction) {
        async(wrap(transaction), null, null);
    }

    public void a(b_2 transaction, final b_2.b_3 onSuccess) {
        a(transaction, onSuccess, null);
    }

    public void a(b_2 transaction, final b_2.b_3 onSuccess, b_2.a_2 onError) {
        async(wrap(transaction), new Runnable() {
            @Override
            public void run() {
                onSuccess.onSuccess();
            }
        }, onError);
    }

    public void a(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            store.upsert(object);
        }
    }

    public void b(RealmModel object) {
        store.upsert(object);
    }

    public <E extends RealmModel> E a(E object) {
        return copyFromRealm(object);
    }

    public void a(Class<? extends RealmModel> clazz) {
        delete(clazz);
    }

    public void o() {
        store.deleteAll();
    }

    private static Transaction wrap(final b_2 transaction) {
        return new Transaction() {
            @Override
            public void execute(Realm realm) {
                transaction.execute((v) realm);
            }
        };
    }

    public interface b_2 {
        void execute(v realm);

        interface b_3 {
            void onSuccess();
        }

        interface a_2 {
            void onError(Throwable error);
        }
    }
}
