/*
 * Builds QFilter conditions that limit list queries to the business partners in the current user's
 * scope, as BizPartnerUtil reports them. It also builds a person-list filter limited to users of
 * the first such partner. Each method is static and stands alone. Two of them serialize the filter
 * with toSerializedString, and getBizpartnerFilter returns the QFilter object itself.
 */
package kd.scm.scp.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.scm.common.ORMUtil;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.DynamicObjectUtil;

/**
 * @Description: 供应云过滤条件工具类
 */
public final class SCPFilterUtil {

    /**
     * 私有构造，禁止实例化本工具类
     */
    private SCPFilterUtil() {
    }

    /**
     * 人员列表过滤条件
     *
     * @return 序列化后的过滤条件
     */
    public static String getScpUserListFilter() {
        // Only the first bizpartner in the collection narrows the query, and any others are
        // ignored. When the collection is empty, no query runs and no person is listed.
        String selectFields = "id,user.id,user.name," + "bizpartner.id,bizpartner.number,bizpartner.name";
        String entityId = "bos_bizpartneruser";
        // The usertype condition always stays in the filter; the branches below only add an id
        // condition to it with and.
        QFilter filter = new QFilter("usertype", "=", "4");
        Map<String, Object> map = new HashMap<>(4);
        DynamicObjectCollection bizPartnerUserCol = BizPartnerUtil.getBizPartners();
        if (bizPartnerUserCol.size() > 0) {
            long supplierPK = DynamicObjectUtil.getDynamicObjectPk(bizPartnerUserCol.get(0), "bizpartner");
            map.put("bizpartner", supplierPK);
        }

        // The map is empty only when no bizpartner was found. In that case the query is skipped
        // and cols stays null, which leads to the else branch.
        DynamicObject[] cols = map.isEmpty() ? null : ORMUtil.queryByPro(entityId, selectFields, map);

        if (null != cols && cols.length > 0) {
            List<Long> list = DynamicObjectUtil.array2ListId(cols, "user.id");
            // If rows come back but array2ListId yields no ids, the filter stays at the usertype
            // condition and is not narrowed further.
            if (!list.isEmpty()) {
                filter = filter.and(new QFilter("id", "in", list));
            }
        } else {
            // 没有查到商务伙伴用户时，不返回任何人员
            filter = filter.and(new QFilter("id", "=", 0));
        }

        return filter.toSerializedString();
    }

    /**
     * 通用过滤条件
     *
     * @return 序列化后的过滤条件
     */
    public static String getCommonFilter() {
        // 过滤权限内信息（人员相关供应商）
        Set<Long> bizPartnerPKs = BizPartnerUtil.getBizPartnerId();
        // This is the same partner-scope condition that getBizpartnerFilter returns, serialized so
        // it can be passed around as a string.
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerPKs);

        return filter.toSerializedString();
    }

    /**
     * 供应商范围过滤条件，直接返回QFilter对象
     * @return 过滤条件
     */
    public static final QFilter getBizpartnerFilter() {
        Set<Long> bizPartnerPKs = BizPartnerUtil.getBizPartnerId();
        return new QFilter("bizpartner", "in", bizPartnerPKs);
    }

}
