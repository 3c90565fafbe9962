// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fields.containsKey(fieldName))
            throw new IllegalArgumentException("Field already exists in " + className + ": " + fieldName);
        fields.put(fieldName, fieldType);
        return this;
    }
}
