/*
 * Appends supply-side list conditions to a list of QFilters supplied by the caller, changing that
 * list in place and returning it. setFilter adds an origin and bill-status rule plus the
 * business-partner scope. setInvoiceFilter and setCheckListFilter call setFilter first, then add
 * an org condition built from the settlement-org scopes of the current person's records.
 */
package kd.scm.scp.common.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.scp.common.util.ScpBizPersonUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ScpCoreListFilterHelper {


    /**
     * 设置供应云共享基础FilterList：
     * 来源为2时只查单据状态为A、B、C、D、E的单据，
     * 来源为1时不限单据状态。
     *
     * @param qFilters 供应云共享基础FilterList
     * @return 过滤后的供应云共享基础FilterList
     */
    public static List<QFilter> setFilter(List<QFilter> qFilters) {

        // As the Javadoc states, rows with origin 1 pass with any status, while rows with origin 2
        // pass only in statuses A to E. Status F is therefore excluded for origin 2, and any other
        // origin matches neither branch.
        qFilters.add(new QFilter("origin", "=", "2")
                .and(new QFilter("billstatus", "in", new String[]{
                        "A", // 暂存
                        "B", // 提交
                        "C", // 已审核
                        "D", // 重新审核
                        "E" // 已确认
                }))
                .or(new QFilter("origin", "=", "1")));



        // 过滤权限内信息
        qFilters.add(BizPartnerUtil.assembleQFilterBizPartner());
        // The same list object comes back with two more entries.
        return qFilters;
    }


    /**
     * @param qFilters 供应云共享基础FilterList
     * @return 过滤后的供应云共享基础FilterList
     * 发票查询转换列表
     */
    public static List<QFilter> setInvoiceFilter(List<QFilter> qFilters) {
        // 加平台过滤
        setFilter(qFilters);

        //结算组织范围权限过滤
        DynamicObjectCollection bizpersons = ScpBizPersonUtil.getOrgScopeList(new String[]{"setorgscope"});
        //获取结算组织范围
        Set<Long> setorgscopes = new HashSet<>();
        // Zero scope values are skipped, so persons with no settlement scope contribute nothing.
        // The set also removes scopes repeated across persons.
        for (DynamicObject bizperson : bizpersons) {
            Long setorgscope = bizperson.getLong("setorgscope");
            if (!setorgscope.equals(0L)) {
                setorgscopes.add(setorgscope);
            }
        }

        // 组织或分录结算组织在结算组织范围内,取两者并集
        if (setorgscopes.size() > 0) {
            // A bill passes if either its org or one of its material entries' settlement orgs is
            // in scope. For example, with scopes {100, 200}, a bill whose org is 300 still passes
            // if one entry settles to 200. When no scope was found, no org condition is added at
            // all.
            qFilters.add(new QFilter("org", "in", setorgscopes)
                    .or(new QFilter("materialentry.entrysettleorg", "in", setorgscopes)));
        }

        return qFilters;

    }

    /**
     * @param qFilters 供应云共享基础FilterList
     * @return 过滤后的供应云共享基础FilterList
     * 对账单查询转换列表
     */
    public static List<QFilter> setCheckListFilter(List<QFilter> qFilters) {
        // 加平台过滤
        setFilter(qFilters);

        //结算组织范围权限过滤
        DynamicObjectCollection bizpersons = ScpBizPersonUtil.getOrgScopeList(new String[]{"setorgscope"});
        //获取结算组织范围
        Set<Long> setorgscopes = new HashSet<>();
        // The scope gathering here matches setInvoiceFilter, and the same zero and duplicate rules
        // apply.
        for (DynamicObject bizperson : bizpersons) {
            Long setorgscope = bizperson.getLong("setorgscope");
            if (!setorgscope.equals(0L)) {
                setorgscopes.add(setorgscope);
            }
        }

        // 组织或分录结算组织在结算组织范围内,取两者并集
        if (setorgscopes.size() > 0) {
            // A statement passes on its own org or on any material entry's settlement org, as with
            // invoices.
            qFilters.add(new QFilter("org", "in", setorgscopes)
                    .or(new QFilter("materialentry.entrysettleorg", "in", setorgscopes)));
        }

        return qFilters;
    }
}
