// Stand-in for Realm (no served Realm runs on a JVM): short name a0 for RealmList, a plain list of stored objects.
package io.realm;

import java.util.ArrayList;

public class a0<E> extends ArrayList<E> {
}
