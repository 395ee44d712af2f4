// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmResults, a list of query results that is run again after each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> items;
    private final Handler handler = Realm.looper();
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    boolean pending;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        items = query.list();
        query.realm.store.watch(this);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        if (pending) {
            pending = false;
            Realm.post(handler, this::tell);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    public boolean deleteAllFromRealm() {
        for (E item : items) {
            query.realm.store.delete(item);
        }
        boolean deleted = !items.isEmpty();
        items = new ArrayList<>();
        return deleted;
    }

    /** After a commit, on the thread the results belong to: run the query again and tell the listeners if it changed. */
    void update(final Set<Object> changed) {
        if (handler == null) {
            return;
        }
        Runnable run = () -> {
            List<E> old = items;
            items = query.list();
            boolean different = old.size() != items.size();
            for (int i = 0; i < items.size() && !different; i++) {
                different = old.get(i) != items.get(i) || changed.contains(items.get(i));
            }
            if (different && !listeners.isEmpty()) {
                Realm.post(handler, this::tell);
            }
        };
        if (handler.getLooper() == Looper.myLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }

    private void tell() {
        // Results of a closed Realm are no longer told of changes.
        if (query.realm.closed) {
            return;
        }
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
