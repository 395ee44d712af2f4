// Stand-in for Realm (no served Realm runs on a JVM): short name k0 for Sort.
package io.realm;

public enum k0 {
    ASCENDING, DESCENDING
}
