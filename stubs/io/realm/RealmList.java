// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmList, a plain list of stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
