// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

import java.util.ArrayList;

/** A snapshot of the stored objects a query matched. */
public class RealmResults<E> extends ArrayList<E> {
    private final Realm.Store store;

    RealmResults(Realm.Store store) {
        this.store = store;
    }

    /** Removes every object in these results from the store; true if any was removed. */
    public boolean deleteAllFromRealm() {
        boolean removed = false;
        for (E object : this)
            removed |= store.remove(object);
        clear();
        return removed;
    }
}
