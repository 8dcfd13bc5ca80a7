// Stand-in for the SCM common library's ORM helpers; no registry serves it.
package kd.scm.common;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class ORMUtil {

    private ORMUtil() {
    }

    /** The rows of that entity meeting every entry of the map as an equality. */
    public static DynamicObject[] queryByPro(String entityId, String selectFields, Map<String, Object> conditions) {
        QFilter[] filters = conditions.entrySet().stream()
                .map(e -> new QFilter(e.getKey(), "=", e.getValue())).toArray(QFilter[]::new);
        return QueryServiceHelper.query(entityId, selectFields, filters).toArray(new DynamicObject[0]);
    }
}
