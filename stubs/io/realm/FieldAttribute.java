// Stand-in for Realm (no served Realm runs on a JVM): io.realm.FieldAttribute.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
