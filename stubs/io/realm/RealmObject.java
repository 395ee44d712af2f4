// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmObject; a stored entity is itself the live object the store keeps.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Store store;
    transient boolean removed;
    transient boolean pending;

    public <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        store.addListener(this, listener, Realm.looper());
        if (pending) {
            pending = false;
            store.tell(Store.one(this));
        }
    }

    public void removeAllChangeListeners() {
        store.removeListeners(this);
    }

    public boolean isValid() {
        return !removed;
    }

    public void deleteFromRealm() {
        store.delete(this);
    }
}
