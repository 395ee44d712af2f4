// Stand-in for Realm (no served Realm runs on a JVM): short name e0 for RealmObject.
package io.realm;

public abstract class e0 extends RealmObject {
}
