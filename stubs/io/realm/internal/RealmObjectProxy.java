// Stand-in for Realm (no served Realm runs on a JVM): io.realm.internal.RealmObjectProxy; no class implements it here, the store keeps the entities themselves.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
