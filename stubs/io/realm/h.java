// Stand-in for Realm (no served Realm runs on a JVM): short name h for FieldAttribute.
package io.realm;

public enum h {
    PRIMARY_KEY
}
