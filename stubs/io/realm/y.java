// Stand-in for Realm (no served Realm runs on a JVM): short name y for RealmChangeListener.
package io.realm;

public interface y<T> extends RealmChangeListener<T> {
}
