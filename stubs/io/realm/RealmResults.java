// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmResults, the subclass of h0 that queries hand out.
package io.realm;

public class RealmResults<E> extends h0<E> {
    RealmResults(RealmQuery<E> query) {
        super(query);
    }
}
