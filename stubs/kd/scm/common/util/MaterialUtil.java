// Stand-in for the SCM common library's material helpers; no registry serves it. It reads the
// material inventory info rows through the platform's query service.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class MaterialUtil {

    private MaterialUtil() {
    }

    /**
     * The inventory info rows of those materials in that org, keyed by the material's pk (the
     * pk object of the row's "masterid").
     */
    public static Map<Object, DynamicObject> getMaterialInventoryinfo(Set<Long> materialIds, long orgId, String selector) {
        QFilter[] filters = {new QFilter("masterid", "in", materialIds), new QFilter("createorg", "=", orgId)};
        Map<Object, DynamicObject> infos = new HashMap<>(materialIds.size());
        for (DynamicObject info : QueryServiceHelper.query("bd_materialinventoryinfo", selector, filters)) {
            infos.put(info.getDynamicObject("masterid").getPkValue(), info);
        }
        return infos;
    }
}
