/*
 * Checks the date arithmetic directly, then the row jobs against four saved materials. Each
 * material has a 12-month inventory info with its own end-date rule and calculation direction.
 * Every test clears the shared store and saves the org and the materials again, so rows changed by
 * one test never reach another. Row jobs take a row index, and their messages number rows from
 * one, which the exact-string assertions rely on.
 */
package kd.scm.scp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.scm.scp.common.SCPFilterUtilTest.save;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Due dates from production dates and back, by the materials' saved inventory info. */
class ShelfLifeDateUtilTest {

    private DynamicObject org;
    private DynamicObject milk;
    private DynamicObject yogurt;
    private DynamicObject cheese;
    private DynamicObject bolt;

    @BeforeEach
    void saveMaterials() {
        SaveServiceHelper.clear();
        // Id 100 matches the createorg that material() gives every inventory info row.
        org = save("bos_org", "id", 100L);
        // The arguments after the name are the end-date rule and the direction. Milk's blank
        // direction calculates both ways, as isCalShelflife's table shows.
        milk = material(501L, "Milk", true, "0", "");
        // Direction "2" calculates backward only, so changing Yogurt's production date only checks
        // its due date.
        yogurt = material(502L, "Yogurt", true, "1", "2");
        cheese = material(503L, "Cheese", true, "2", "0");
        // Bolt has shelf-life management off, so the jobs leave its rows alone.
        bolt = material(504L, "Bolt", false, "0", "0");
    }

    @Test
    void shelflifeDateCalAppliesEachUnitAndRule() throws Exception {
        // Rule 0 adds 12 months to get 2027-01-15. Rule 1 then takes off one day (01-14), and rule
        // 2 moves to the month's last day (01-31).
        assertEquals(date("2027-01-15"), ShelfLifeDateUtil.shelflifeDateCal("month", 12, date("2026-01-15"), "0"));
        assertEquals(date("2027-01-14"), ShelfLifeDateUtil.shelflifeDateCal("month", 12, date("2026-01-15"), "1"));
        assertEquals(date("2027-01-31"), ShelfLifeDateUtil.shelflifeDateCal("month", 12, date("2026-01-15"), "2"));
        // 30 days from 01-15 gives 02-14, and rule 2 moves that to the end of February, 02-28.
        assertEquals(date("2026-02-14"), ShelfLifeDateUtil.shelflifeDateCal("day", 30, date("2026-01-15"), "0"));
        assertEquals(date("2026-02-28"), ShelfLifeDateUtil.shelflifeDateCal("day", 30, date("2026-01-15"), "2"));
        assertEquals(date("2028-01-14"), ShelfLifeDateUtil.shelflifeDateCal("year", 2, date("2026-01-15"), "1"));
    }

    @Test
    void capsDayShiftsAndUnknownUnit() throws Exception {
        Date start = date("2026-01-15");
        // 40000 days must give the same date as 36500, so the day shift is capped there.
        assertEquals(ShelfLifeDateUtil.shelflifeDateCal("day", 36500, start, "0"), ShelfLifeDateUtil.shelflifeDateCal("day", 40000, start, "0"));
        // 1500 months is 125 years, but the result is only 100 years on.
        assertEquals(date("2126-01-15"), ShelfLifeDateUtil.shelflifeDateCal("month", 1500, start, "0"));
        // 120 years lands 99 years on, in 2125.
        assertEquals(date("2125-01-15"), ShelfLifeDateUtil.shelflifeDateCal("year", 120, start, "0"));
        // Rule 1 shifts one day toward the start both ways, so forward and backward invert.
        assertEquals(date("2026-02-13"), ShelfLifeDateUtil.shelflifeDateCal("day", 30, start, "1"));
        // 30 days back is 2025-12-16, and rule 1 moves it one day toward the start, giving 12-17.
        assertEquals(date("2025-12-17"), ShelfLifeDateUtil.shelflifeDateCal("day", -30, start, "1"));
        assertEquals(date("2025-01-16"), ShelfLifeDateUtil.shelflifeDateCal("month", -12, start, "1"));
        // The unknown unit "week" counts as days: 01-15 plus 5 days gives 01-20.
        assertEquals(date("2026-01-20"), ShelfLifeDateUtil.shelflifeDateCal("week", 5, start, "0"));
    }

    @Test
    void changeProduceDateSetsOrChecksTheDueDate() throws Exception {
        DynamicObject milkRow = entry(milk, "2026-01-15", null);
        // A null result means no message. The due date is then 12 months on with rule 0.
        assertNull(ShelfLifeDateUtil.changeProduceDate(milkRow, null, date("2026-01-15"), org, 0));
        assertEquals(date("2027-01-15"), milkRow.getDate("duedate"));

        DynamicObject yogurtRow = entry(yogurt, "2026-01-15", "2026-01-10");
        // Row index 1 shows as row 2. With forward calculation off, the due date 01-10, which is
        // before the production date 01-15, is refused.
        assertEquals("第2行物料[Yogurt]的到期日期[2026-01-10]小于生产日期[2026-01-15]，请修改到期日期或确认 物料库存信息 的“到期日计算方式”设置是否正确。",
                ShelfLifeDateUtil.changeProduceDate(yogurtRow, null, date("2026-01-15"), org, 1));
        // The refusal also clears the production date just entered.
        assertNull(yogurtRow.getDate("proddate"));

        DynamicObject boltRow = entry(bolt, "2026-01-15", null);
        assertNull(ShelfLifeDateUtil.changeProduceDate(boltRow, null, date("2026-01-15"), org, 2));
        assertNull(boltRow.getDate("duedate"));
    }

    @Test
    void changeExpiryDateDerivesOrChecksTheProductionDate() throws Exception {
        // A row with a due date but no production date, for deriving backward.
        DynamicObject milkRow = entry(milk, null, "2027-01-15");
        assertNull(ShelfLifeDateUtil.changeExpiryDate(milkRow, null, date("2027-01-15"), org, 0));
        // 2027-01-15 minus 12 months under rule 0 gives 2026-01-15.
        assertEquals(date("2026-01-15"), milkRow.getDate("proddate"));
        // Editing a set due date to before the production date is refused.
        assertTrue(ShelfLifeDateUtil.changeExpiryDate(milkRow, date("2027-01-15"), date("2026-01-10"), org, 0).startsWith("第1行"));
        // The refused edit clears the due date.
        assertNull(milkRow.getDate("duedate"));

        DynamicObject cheeseRow = entry(cheese, "2026-03-01", "2026-02-28");
        // This message differs in wording and quotation marks from the changeProduceDate message,
        // and both are compared whole. With rule 2, the due date before the production date is
        // refused instead of a production date being derived.
        assertEquals("第2行的物料“Cheese”到期日期“2026-02-28”小于生产日期“2026-03-01”，不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。",
                ShelfLifeDateUtil.changeExpiryDate(cheeseRow, null, date("2026-02-28"), org, 1));
        assertNull(cheeseRow.getDate("duedate"));

        // Direction "1" calculates forward only, so a new due date is checked against the
        // production date 03-01, not used to derive one.
        DynamicObject forwardOnlyRow = entry(material(505L, "Cream", true, "0", "1"), "2026-03-01", "2026-02-28");
        assertTrue(ShelfLifeDateUtil.changeExpiryDate(forwardOnlyRow, date("2026-04-01"), date("2026-02-28"), org, 2).startsWith("第3行"));
        assertNull(forwardOnlyRow.getDate("duedate"));
    }

    @Test
    void batchLoadThenCachedChangesMatchTheSingleRowCalls() throws Exception {
        // Milk appears twice, so the rows name two distinct materials.
        List<DynamicObject> rows = List.of(entry(milk, "2026-01-15", null), entry(yogurt, "2026-01-15", "2026-01-10"),
                entry(milk, null, "2027-01-15"));
        Map<Object, DynamicObject> cache = ShelfLifeDateUtil.batchLoadMaterialInvInfo(rows, org);
        // The cache holds one entry per distinct material, not per row.
        assertEquals(2, cache.size());
        assertNull(ShelfLifeDateUtil.changeProduceDateWithCache(rows.get(0), null, date("2026-01-15"), cache, 0));
        assertEquals(date("2027-01-15"), rows.get(0).getDate("duedate"));
        // A fresh copy of the Yogurt row goes to the single-row job, so both calls must give the
        // same message.
        assertEquals(ShelfLifeDateUtil.changeProduceDate(entry(yogurt, "2026-01-15", "2026-01-10"), null, date("2026-01-15"), org, 1),
                ShelfLifeDateUtil.changeProduceDateWithCache(rows.get(1), null, date("2026-01-15"), cache, 1));
        assertNull(rows.get(1).getDate("proddate"));
        assertNull(ShelfLifeDateUtil.changeExpiryDateWithCache(rows.get(2), null, date("2027-01-15"), cache, 2));
        assertEquals(date("2026-01-15"), rows.get(2).getDate("proddate"));
        // The production date 2026-01-15 set by the cached call before makes this edit to 01-10 a
        // refusal for index 2, shown as row 3.
        assertTrue(ShelfLifeDateUtil.changeExpiryDateWithCache(rows.get(2), date("2027-01-15"), date("2026-01-10"), cache, 2).startsWith("第3行"));
    }

    @Test
    void isCalShelflifeFollowsTheDirection() {
        // null, blank and "0" calculate both ways, "1" calculates forward only, "2" backward only,
        // and "3" neither.
        String[] directions = {null, "", "0", "1", "2", "3"};
        boolean[] forward = {true, true, true, true, false, false};
        boolean[] backward = {true, true, true, false, true, false};
        for (int i = 0; i < directions.length; i++) {
            DynamicObject info = new DynamicObject("bd_materialinventoryinfo");
            info.set("caldirection", directions[i]);
            assertEquals(forward[i], ShelfLifeDateUtil.isCalShelflife(info, true), "forward " + directions[i]);
            assertEquals(backward[i], ShelfLifeDateUtil.isCalShelflife(info, false), "backward " + directions[i]);
        }
    }

    /**
     * The inventory info shares the material's id, points to it through masterid, and has
     * createorg 100, the saved org. Its shelf life is always 12 months.
     */
    private static DynamicObject material(long id, String name, boolean managed, String rule, String direction) {
        DynamicObject material = save("bd_material", "id", id, "name", name);
        save("bd_materialinventoryinfo", "id", id, "masterid", material, "createorg", 100L, "enableshelflifemgr", managed,
                "shelflifeunit", "month", "shelflife", 12, "calculationforenddate", rule, "caldirection", direction);
        return material;
    }

    /**
     * A null date string stays null, so a row can lack either date.
     */
    private static DynamicObject entry(DynamicObject material, String proddate, String duedate) throws Exception {
        DynamicObject entry = new DynamicObject("materialentry");
        entry.set("material", material);
        entry.set("proddate", proddate == null ? null : date(proddate));
        entry.set("duedate", duedate == null ? null : date(duedate));
        return entry;
    }

    private static Date date(String text) throws Exception {
        // Parsed at local midnight, so the assertions only match dates built here the same way.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
