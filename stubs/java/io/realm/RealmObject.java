// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

/** Base class of the stored models. */
public abstract class RealmObject implements RealmModel {
    /** The store holding this object, null while unmanaged. Transient so Gson ignores it. */
    transient Realm.Store realmStore;

    /** Removes this object from its store. */
    public final void deleteFromRealm() {
        Realm.Store store = realmStore;
        if (store == null)
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        store.remove(this);
    }
}
