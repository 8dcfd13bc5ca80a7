/*
 * Reads the scp_bizperson rows, with only the fields asked for, whose user is the current user
 * held in the request context.
 */
package kd.scm.scp.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description: 供应云商务人员工具类
 */
public final class ScpBizPersonUtil {

    /**
     * 商务人员实体
     */
    public static final String ENTITY_BIZPERSON = "scp_bizperson";

    private ScpBizPersonUtil() {
    }

    /**
     * 当前用户的商务人员（含结算组织范围）
     *
     * @param selectFields 查询字段，如 setorgscope
     * @return 当前用户的商务人员集合
     */
    public static DynamicObjectCollection getOrgScopeList(String[] selectFields) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        // The field names are joined with commas into one select string. Only the user condition
        // filters, so a user with several scope rows, including a scope of 0, gets every one of
        // them.
        return QueryServiceHelper.query(ENTITY_BIZPERSON, String.join(",", selectFields), new QFilter[]{filter});
    }
}
