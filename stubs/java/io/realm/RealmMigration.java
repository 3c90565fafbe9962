// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

/** Never called here: the store always starts empty, so there is no older schema to migrate. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
