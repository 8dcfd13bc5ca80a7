/*
 * Derives a row's due date from its production date, or its production date from its due date,
 * using the material's shelf-life settings for an inventory org. It also checks that the due date
 * is not earlier than the production date. The change methods get the material inventory info
 * either per row through MaterialUtil or from a map built once by batchLoadMaterialInvInfo. Each
 * then asks isCalShelflife whether to calculate or only check, calls shelflifeDateCal, and writes
 * proddate or duedate back onto the entry. A non-null return is a localized message, and with it
 * the offending date is cleared.
 */
package kd.scm.scp.common.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.enums.CalDirectionEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.MaterialUtil;

public class ShelfLifeDateUtil {

    /**
     * These are field names read from the material inventory info. They must stay in the selector
     * strings used for the query.
     */
    public static final String ENABLESHELFLIFEMGR = "enableshelflifemgr";
    public static final String SHELFLIFEUNIT = "shelflifeunit";
    public static final String SHELFLIFE = "shelflife";
    public static final String CALCULATIONFORENDDATE = "calculationforenddate";
    public static final String CALDIRECTION = "caldirection";

    public static final String CALFORENDDATERULE_0 = "0";//保质期到期日计算方式为0：到期日=生产日期+保质期
    public static final String CALFORENDDATERULE_1 = "1";//保质期到期日计算方式为1：到期日=生产日期+保质期-1天(负数就+1天)
    public static final String CALFORENDDATERULE_2 = "2";//保质期到期日计算方式为2：到期日=（保质期 日月年）后当月的最后一天


    /**
     * 保质期计算日期单位：天
     */
    public static final String SHELFLIFE_DATEUNIT_DAY = "day";

    /**
     * 保质期计算日期单位：月
     */
    public static final String SHELFLIFE_DATEUNIT_MONTH = "month";

    /**
     * 保质期计算日期单位：年
     */
    public static final String SHELFLIFE_DATEUNIT_YEAR = "year";

    /**
     * 按保质期规则计算日期
     * 单位
     * 保质期
     * 生产日期
     * 到期日计算方式
     * @return 计算后的日期
     */
    public static Date shelflifeDateCal(String shelflifeunit, int shelflife, Date inDate, String calculationforenddate) {

        // Shelf life is capped at 36500 for days, 1200 for months and 99 for years. Negative
        // values are never capped, which lets the reverse calculation pass shelflife * -1.
        if (SHELFLIFE_DATEUNIT_DAY.equals(shelflifeunit)) {
            if (shelflife > 36500) {
                shelflife = 36500;
            }
            if (CALFORENDDATERULE_0.equals(calculationforenddate)) {
                // Rule 0 is a plain sum: the 1st plus 10 days gives the 11th.
                return DateUtil.addDays(inDate, shelflife);
            } else if (CALFORENDDATERULE_1.equals(calculationforenddate)) {
                // Rule 1 counts the production day itself, so the 1st plus 10 days gives the 10th.
                // Backwards, -10 becomes -9, so a due date on the 10th gives the 1st, making rule
                // 1 its own inverse.
                return DateUtil.addDays(inDate, shelflife > 0 ? shelflife - 1 : shelflife + 1);
            } else if (CALFORENDDATERULE_2.equals(calculationforenddate)) {
                // Rule 2 passes the plain sum to getLastMonthEndDayByDate. An unrecognized rule
                // leaves this branch without returning and ends at the final addDays.
                return DateUtil.getLastMonthEndDayByDate(DateUtil.addDays(inDate, shelflife));
            }

        }
        if (SHELFLIFE_DATEUNIT_MONTH.equals(shelflifeunit)) {
            if (shelflife > 1200) {
                shelflife = 1200;
            }
            if (CALFORENDDATERULE_0.equals(calculationforenddate)) {
                return DateUtil.addMonth(inDate, shelflife);
            } else if (CALFORENDDATERULE_1.equals(calculationforenddate)) {
                // The months are added first, then the result steps one day back toward the start:
                // minus a day going forward, or plus a day through getNextDay for a negative
                // count.
                Date date = DateUtil.addMonth(inDate, shelflife);
                if (shelflife < 0) {
                    return DateUtil.getNextDay(date);
                } else {
                    return DateUtil.addDays(date, -1);
                }
            } else if (CALFORENDDATERULE_2.equals(calculationforenddate)) {
                return DateUtil.getLastMonthEndDayByDate(DateUtil.addMonth(inDate, shelflife));
            }

        }
        // The year branch mirrors the month branch, with a cap of 99.
        if (SHELFLIFE_DATEUNIT_YEAR.equals(shelflifeunit)) {
            if (shelflife > 99) {
                shelflife = 99;
            }
            if (CALFORENDDATERULE_0.equals(calculationforenddate)) {
                return DateUtil.addYear(inDate, shelflife);
            } else if (CALFORENDDATERULE_1.equals(calculationforenddate)) {
                Date date = DateUtil.addYear(inDate, shelflife);
                if (shelflife < 0) {
                    return DateUtil.getNextDay(date);
                } else {
                    return DateUtil.addDays(date, -1);
                }
            } else if (CALFORENDDATERULE_2.equals(calculationforenddate)) {
                return DateUtil.getLastMonthEndDayByDate(DateUtil.addYear(inDate, shelflife));
            }

        }
        // This line is reached for a null or unknown unit, or for a known unit whose rule is not
        // 0, 1 or 2. The count is then taken as days, after any cap already applied by a matched
        // unit branch.
        return DateUtil.addDays(inDate, shelflife);
    }


    /**
     * Returns null when the entry, its material or the org is missing, or when MaterialUtil
     * returns no row for the material. The result map is read with the material's raw pk value,
     * not the parsed long.
     */
    private static DynamicObject getMaterialInvInfo(DynamicObject entry, DynamicObject org) {


        if (entry == null) {
            return null;
        }
        DynamicObject material = entry.getDynamicObject("material");
        if (material == null || org == null) {
            return null;
        }

        Set<Long> materialSet = new HashSet<>(1);
        materialSet.add(Long.parseLong(material.getPkValue().toString()));
        long orgid = Long.parseLong(org.getPkValue().toString());
        String selector = "materialid,id,enablelot,enableshelflifemgr,shelflifeunit,shelflife,calculationforenddate,caldirection";
        Map<Object, DynamicObject> materialMap = MaterialUtil.getMaterialInventoryinfo(materialSet, orgid, selector);

        return materialMap.get(material.getPkValue());
    }

    /**
     * 生产日期变更后，根据保质期计算到期时间以及校验时间的合理性
     *
     * @param entry     到货单行，或者库存调整单行等，有生产日期到期日字段的即可
     * @param oldValue
     * @param newValue
     * @param org       库存组织
     * @param rowIndex
     * @return 校验消息，null表示校验通过
     */
    public static String changeProduceDate(DynamicObject entry, Date oldValue, Date newValue, DynamicObject org, int rowIndex) {
        // A cleared production date returns here without loading material info or touching
        // duedate.
        if (newValue == null) {
            return null;
        }


        DynamicObject materialInvInfo = getMaterialInvInfo(entry, org);
        // Materials with no inventory info for this org, or without shelf-life management, are
        // neither calculated nor checked.
        if (materialInvInfo == null || !materialInvInfo.getBoolean(ENABLESHELFLIFEMGR)) {
            return null;
        }

        // If the forward direction is not allowed, the due date already on the row is only
        // compared with the new production date.
        if (!isCalShelflife(materialInvInfo, true)) {
            Date expirydate = entry.getDate("duedate");
            return checkProdShelflife(entry, newValue, rowIndex, materialInvInfo, expirydate);
        }

        String shelflifeUnit = materialInvInfo.getString(SHELFLIFEUNIT);
        int shelflife = materialInvInfo.getInt(SHELFLIFE);
        String calculationForEndDate = materialInvInfo.getString(CALCULATIONFORENDDATE);

        // With the month unit, a shelf life of 6 and rule 1, production on the 15th gives the 14th
        // of the month six months later.
        Date expirydate = shelflifeDateCal(shelflifeUnit, shelflife, newValue, calculationForEndDate);

        return checkProdShelflife(entry, newValue, rowIndex, materialInvInfo, expirydate);
    }

    /**
     * On failure this returns the message and clears proddate, keeping duedate. Otherwise it
     * writes expirydate into duedate, so a null expirydate also clears the due date without a
     * message.
     */
    private static String checkProdShelflife(DynamicObject entry, Date newValue, int rowIndex,
                                             DynamicObject materialInvInfo, Date expirydate) {
        String msg = null;
        if (expirydate != null && expirydate.before(newValue)) {
            //到期日比生产日期小，提示，并将生产日期清空
            String newExpirydateStr = DateUtil.date2str(expirydate, "yyyy-MM-dd");
            String newProduceDateStr = DateUtil.date2str(newValue, "yyyy-MM-dd");
            // rowIndex + 1 turns the zero-based index into the row number shown to the user.
            msg = ResManager.loadKDString("第{0}行物料[{1}]的到期日期[{2}]小于生产日期[{3}]，请修改到期日期或确认 物料库存信息 的“到期日计算方式”设置是否正确。", "ShelfLifeDateUtil_0", "scm-scp-common", rowIndex + 1, materialInvInfo.get("masterid.name"), newExpirydateStr, newProduceDateStr);
            entry.set("proddate", null);
        } else {
            entry.set("duedate", expirydate);
        }
        return msg;
    }

    /**
     * 计算生产日期、到期日的校验条件
     * 计算方向为空或双向时计算；否则正向计算时方向须为计算到期日，反向计算时方向须为计算生产日期
     *
     * @param materialInvInfo
     * @return 是否计算
     */
    public static boolean isCalShelflife(DynamicObject materialInvInfo, boolean isForward) {
        // && binds tighter than ||, so this reads: not CALNONE, and either forward with CALENDDATE
        // or backward with CALSTARTDATE. An unrecognized direction value therefore yields false in
        // both directions.
        String caldirec = materialInvInfo.getString(CALDIRECTION);
        if (StringUtils.isBlank(caldirec) || CalDirectionEnum.CALBOTH.getValue().equals(caldirec)) {
            return true;
        }
        return !CalDirectionEnum.CALNONE.getValue().equals(caldirec)
                && (isForward && CalDirectionEnum.CALENDDATE.getValue().equals(caldirec)
                || !isForward && CalDirectionEnum.CALSTARTDATE.getValue().equals(caldirec));
    }


    /**
     * 到期日变更后，根据保质期计算生产日期，以及校验时间的合理性
     *
     * @param entry     到货单行，或者库存调整单行等，有生产日期到期日字段的即可
     * @param oldValue
     * @param newValue
     * @param org       库存组织
     * @param rowIndex
     * @return 校验消息，null表示校验通过
     */
    public static String changeExpiryDate(DynamicObject entry, Date oldValue, Date newValue, DynamicObject org, int rowIndex) {
        // Unlike changeProduceDate, a null newValue is not rejected up front. It reaches
        // checkShelflifeDate, which then returns null without changing anything.
        DynamicObject materialInvInfo = getMaterialInvInfo(entry, org);
        if (materialInvInfo == null || !materialInvInfo.getBoolean(ENABLESHELFLIFEMGR)) {
            return null;
        }
        Date producedate = entry.getDate("proddate");
        // If the backward direction is not allowed, the existing production date is only compared
        // with the new due date.
        if (!isCalShelflife(materialInvInfo, false)) {
            return checkShelflifeDate(entry, newValue, rowIndex, materialInvInfo, producedate);
        }
        // The production date is derived only when the due date goes from empty to set. Changing
        // an existing due date only checks it against the production date.
        if (oldValue == null && newValue != null) {
            String shelflifeUnit = materialInvInfo.getString(SHELFLIFEUNIT);
            int shelflife = materialInvInfo.getInt(SHELFLIFE);
            String calculationForEndDate = materialInvInfo.getString(CALCULATIONFORENDDATE);
            // Under rule 2 no production date is derived, and the row is only checked against the
            // production date it already has.
            if (!CALFORENDDATERULE_2.equals(calculationForEndDate)) {
                // Negating shelflife runs the same rule backwards. For example, with the day unit,
                // 30 and rule 0, a due date on the 31st gives production on the 1st. No check
                // follows this derivation.
                producedate = shelflifeDateCal(shelflifeUnit, shelflife * -1, newValue, calculationForEndDate);
                entry.set("proddate", producedate);
                return null;
            }

            //[CALFORENDDATERULE_2]到期日计算方式
            String msg = checkShelflifeDate(entry, newValue, rowIndex, materialInvInfo, producedate);
            if (StringUtils.isNotEmpty(msg)) {
                // On failure checkShelflifeDate has already cleared duedate, and proddate is
                // written back with the value it had.
                entry.set("proddate", producedate);
            }
            return msg;
        }
        return checkShelflifeDate(entry, newValue, rowIndex, materialInvInfo, producedate);
    }

    /**
     * Fails only when both dates are present and the due date is strictly earlier. In that case
     * duedate is cleared and proddate is kept. Equal dates pass, and nothing is written on
     * success.
     */
    private static String checkShelflifeDate(DynamicObject entry, Date newValue, int rowIndex, DynamicObject materialInvInfo,
                                             Date producedate) {
        String msg = null;
        if (producedate != null && newValue != null && newValue.before(producedate)) {
            //生产日期比到期日大，提示，并将到期日清空
            String newExpirydateStr = DateUtil.date2str(newValue, "yyyy-MM-dd");
            String newProduceDateStr = DateUtil.date2str(producedate, "yyyy-MM-dd");
            msg = ResManager.loadKDString("第{0}行的物料“{1}”到期日期“{2}”小于生产日期“{3}”，不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。", "ShelfLifeDateUtil_1", "scm-scp-common", rowIndex + 1, materialInvInfo.get("masterid.name"), newExpirydateStr, newProduceDateStr);
            entry.set("duedate", null);
        }
        return msg;
    }

    /**
     * 批量查询物料库存信息，避免循环查询
     *
     * @param entries 单据行集合
     * @param org     库存组织
     * @return 物料库存信息Map，key是物料ID，value是物料库存信息动态对象
     */
    public static Map<Object, DynamicObject> batchLoadMaterialInvInfo(List<DynamicObject> entries, DynamicObject org) {
        // A null or empty list or a null org returns an empty map without running a query.
        if (entries == null || entries.isEmpty() || org == null) {
            return new HashMap<>(0);
        }

        // Rows sharing a material collapse into one id, so a single query covers all rows.
        Set<Long> materialIds = new HashSet<>(entries.size());
        for (DynamicObject entry : entries) {
            DynamicObject material = entry.getDynamicObject("material");
            if (material != null) {
                materialIds.add(Long.parseLong(material.getPkValue().toString()));
            }
        }

        // An empty map also comes back when no row has a material.
        if (materialIds.isEmpty()) {
            return new HashMap<>(0);
        }

        long orgId = Long.parseLong(org.getPkValue().toString());
        // This matches the selector in getMaterialInvInfo, so cached entries carry the same fields
        // as per-row lookups.
        String selector = "materialid,id,enablelot,enableshelflifemgr,shelflifeunit,shelflife,calculationforenddate,caldirection";
        return MaterialUtil.getMaterialInventoryinfo(materialIds, orgId, selector);
    }

    /**
     * 生产日期变更后，根据保质期计算到期时间以及校验时间的合理性
     * 使用缓存的物料信息，避免循环查询
     *
     * @param entry            到货单行，或者库存调整单行等
     * @param oldValue         旧值（暂未使用）
     * @param newValue         新的生产日期
     * @param materialInvCache 批量加载的物料信息缓存
     * @param rowIndex         行索引
     * @return 校验消息，null表示校验通过
     */
    public static String changeProduceDateWithCache(DynamicObject entry, Date oldValue, Date newValue,
                                                    Map<Object, DynamicObject> materialInvCache, int rowIndex) {
        // The flow matches changeProduceDate, but the material info comes from the preloaded map.
        // A material missing from the map is treated like one without shelf-life management.
        if (newValue == null) {
            return null;
        }

        DynamicObject materialInvInfo = getMaterialInvInfoFromCache(entry, materialInvCache);
        if (materialInvInfo == null || !materialInvInfo.getBoolean(ENABLESHELFLIFEMGR)) {
            return null;
        }

        if (!isCalShelflife(materialInvInfo, true)) {
            Date expirydate = entry.getDate("duedate");
            return checkProdShelflife(entry, newValue, rowIndex, materialInvInfo, expirydate);
        }

        String shelflifeUnit = materialInvInfo.getString(SHELFLIFEUNIT);
        int shelflife = materialInvInfo.getInt(SHELFLIFE);
        String calculationForEndDate = materialInvInfo.getString(CALCULATIONFORENDDATE);

        Date expirydate = shelflifeDateCal(shelflifeUnit, shelflife, newValue, calculationForEndDate);
        return checkProdShelflife(entry, newValue, rowIndex, materialInvInfo, expirydate);
    }

    /**
     * 到期日变更后，根据保质期计算生产日期，以及校验时间的合理性
     * 使用缓存的物料信息，避免循环查询
     *
     * @param entry            到货单行，或者库存调整单行等
     * @param oldValue         旧值
     * @param newValue         新的到期日
     * @param materialInvCache 批量加载的物料信息缓存
     * @param rowIndex         行索引
     * @return 校验消息，null表示校验通过
     */
    public static String changeExpiryDateWithCache(DynamicObject entry, Date oldValue, Date newValue,
                                                   Map<Object, DynamicObject> materialInvCache, int rowIndex) {
        // The flow matches changeExpiryDate, with the material info read from the preloaded map.
        DynamicObject materialInvInfo = getMaterialInvInfoFromCache(entry, materialInvCache);
        if (materialInvInfo == null || !materialInvInfo.getBoolean(ENABLESHELFLIFEMGR)) {
            return null;
        }
        Date producedate = entry.getDate("proddate");
        if (!isCalShelflife(materialInvInfo, false)) {
            return checkShelflifeDate(entry, newValue, rowIndex, materialInvInfo, producedate);
        }

        // A production date is derived only when the due date goes from empty to set; changing an
        // existing due date only checks it.
        if (oldValue == null && newValue != null) {
            String shelflifeUnit = materialInvInfo.getString(SHELFLIFEUNIT);
            int shelflife = materialInvInfo.getInt(SHELFLIFE);
            String calculationForEndDate = materialInvInfo.getString(CALCULATIONFORENDDATE);

            if (!CALFORENDDATERULE_2.equals(calculationForEndDate)) {
                producedate = shelflifeDateCal(shelflifeUnit, shelflife * -1, newValue, calculationForEndDate);
                entry.set("proddate", producedate);
                return null;
            }

            //[CALFORENDDATERULE_2]到期日计算方式
            String msg = checkShelflifeDate(entry, newValue, rowIndex, materialInvInfo, producedate);
            if (StringUtils.isNotEmpty(msg)) {
                entry.set("proddate", producedate);
            }
            return msg;
        }
        return checkShelflifeDate(entry, newValue, rowIndex, materialInvInfo, producedate);
    }

    /**
     * 从缓存中获取物料库存信息
     *
     * @param entry            单据行
     * @param materialInvCache 批量加载的物料信息缓存
     * @return 物料库存信息动态对象
     */
    private static DynamicObject getMaterialInvInfoFromCache(DynamicObject entry, Map<Object, DynamicObject> materialInvCache) {
        // A null cache is treated like an empty one.
        if (entry == null || materialInvCache == null) {
            return null;
        }

        DynamicObject material = entry.getDynamicObject("material");
        if (material == null) {
            return null;
        }

        // The key form is the material's raw pk value, the same form getMaterialInvInfo uses on
        // the map MaterialUtil returns.
        return materialInvCache.get(material.getPkValue());
    }

}
