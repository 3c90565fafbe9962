// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

/** Gives a migration access to the schema. */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
