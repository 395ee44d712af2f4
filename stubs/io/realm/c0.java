// Stand-in for Realm (no served Realm runs on a JVM): short name c0 for RealmModel.
package io.realm;

public interface c0 extends RealmModel {
}
