// Stand-in for Realm (no served Realm runs on a JVM): short name o for io.realm.internal.RealmObjectProxy.
package io.realm.internal;

public interface o extends RealmObjectProxy {
    void k();
}
