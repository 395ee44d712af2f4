// Stand-in for Realm (no served Realm runs on a JVM): io.realm.Sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
