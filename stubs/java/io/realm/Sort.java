// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
