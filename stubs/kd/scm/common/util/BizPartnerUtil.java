// Stand-in for the SCM common library's bizpartner helpers; no registry serves it. It reads the
// current user's bizpartner user rows through the platform's query service.
package kd.scm.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BizPartnerUtil {

    private BizPartnerUtil() {
    }

    /** The current user's rows in bos_bizpartneruser, each with its user and its bizpartner. */
    public static DynamicObjectCollection getBizPartners() {
        QFilter user = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        return QueryServiceHelper.query("bos_bizpartneruser", "id,user,bizpartner", new QFilter[]{user});
    }

    public static Set<Long> getBizPartnerId() {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject bizPartnerUser : getBizPartners()) {
            ids.add(DynamicObjectUtil.getDynamicObjectPk(bizPartnerUser, "bizpartner"));
        }
        return ids;
    }

    public static QFilter assembleQFilterBizPartner() {
        return new QFilter("bizpartner", "in", getBizPartnerId());
    }
}
