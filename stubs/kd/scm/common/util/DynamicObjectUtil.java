// Stand-in for the SCM common library's data row helpers; no registry serves it.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class DynamicObjectUtil {

    private DynamicObjectUtil() {
    }

    /** The id of the row referenced under the property, or the id value stored there; 0 when none. */
    public static long getDynamicObjectPk(DynamicObject row, String property) {
        Object value = row.get(property);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public static List<Long> array2ListId(DynamicObject[] rows, String property) {
        List<Long> ids = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            ids.add(getDynamicObjectPk(row, property));
        }
        return ids;
    }
}
