// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmModel, the marker of stored classes.
package io.realm;

public interface RealmModel {
}
