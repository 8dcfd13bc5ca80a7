// Stand-in for the host ERP platform's save service; no registry serves it. It keeps the rows in
// memory, by entity name, for the query service stand-in to read.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class SaveServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    private SaveServiceHelper() {
    }

    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            // Always appends, even a saved id; the platform updates by id.
            STORE.computeIfAbsent(row.getEntityName(), k -> new ArrayList<>()).add(row);
        }
        return rows;
    }

    /** The rows saved under that entity name. */
    public static List<DynamicObject> stored(String entityName) {
        return STORE.getOrDefault(entityName, new ArrayList<>());
    }

    /** Empties the store, so that a test starts from no rows. */
    public static void clear() {
        STORE.clear();
    }
}
