// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

import java.util.ArrayList;

/** A plain list; stored objects are kept as they are, so nothing more is needed. */
public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
