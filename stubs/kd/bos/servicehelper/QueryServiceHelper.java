// Stand-in for the host ERP platform's query service; no registry serves it. It reads the rows
// that the save service stand-in keeps, whole, whatever fields are selected.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /** The stored rows of that entity that meet every filter. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : SaveServiceHelper.stored(entityName)) {
            if (Arrays.stream(filters).allMatch(f -> f.test(row))) {
                // Adds the stored object itself; the platform builds new rows per query.
                rows.add(row);
            }
        }
        return rows;
    }
}
