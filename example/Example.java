// Does the host platform's part (sets the current user, saves a few rows), then runs every job of
// the library and prints what each gives. Run after the build: java -cp target/classes example/Example.java
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.scp.common.SCPFilterUtil;
import kd.scm.scp.common.enums.BillStatus;
import kd.scm.scp.common.helper.ScpCoreListFilterHelper;
import kd.scm.scp.common.helper.ShelfLifeDateUtil;

public class Example {

    public static void main(String[] args) throws Exception {
        // The local save() stores each row in the in-memory store and returns it, so later rows
        // can reference suppliers 11 and 12 and the users.
        DynamicObject supplierA = save("bd_supplier", "id", 11L, "name", "Supplier A");
        DynamicObject supplierB = save("bd_supplier", "id", 12L, "name", "Supplier B");
        // The users are of usertype "4", the type that the user list filter keeps.
        DynamicObject alice = save("bos_user", "id", 101L, "usertype", "4");
        DynamicObject bob = save("bos_user", "id", 102L, "usertype", "4");
        DynamicObject carol = save("bos_user", "id", 201L, "usertype", "4");
        // Alice (101) and Bob (102) belong to Supplier A, and Carol (201) belongs to Supplier B.
        save("bos_bizpartneruser", "id", 1L, "user", alice, "bizpartner", supplierA);
        save("bos_bizpartneruser", "id", 2L, "user", bob, "bizpartner", supplierA);
        save("bos_bizpartneruser", "id", 3L, "user", carol, "bizpartner", supplierB);
        // The user is set as Alice's row, which QFilter matches by its id 101. Alice's scopes are
        // 100 and 0, and the 0 adds no org condition.
        save("scp_bizperson", "id", 1L, "user", alice, "setorgscope", 100L);
        save("scp_bizperson", "id", 2L, "user", alice, "setorgscope", 0L);
        save("scp_bizperson", "id", 3L, "user", carol, "setorgscope", 200L);
        // Bills of both suppliers, origins 1 and 2, statuses A to F; only status A is billed to
        // org 100, only status B has an entry settled by org 100.
        for (DynamicObject supplier : Arrays.asList(supplierA, supplierB)) {
            for (String origin : Arrays.asList("1", "2")) {
                for (String status : Arrays.asList("A", "B", "C", "D", "E", "F")) {
                    // The bill number is the letter at index 9 of the supplier name ("Supplier A"
                    // gives 'A') plus the origin and status, such as "A1A", for 24 bills in all.
                    // The dotted entrysettleorg name is stored as one key, which DynamicObject.get
                    // finds before it follows any reference.
                    save("scp_invoice", "billno", supplier.getString("name").charAt(9) + origin + status, "bizpartner", supplier,
                            "origin", origin, "billstatus", status, "org", "A".equals(status) ? 100L : 200L,
                            "materialentry.entrysettleorg", "B".equals(status) ? 100L : 200L);
                }
            }
        }
        // Has to come before the filter calls, which read the current user. Alice sees Supplier A
        // only.
        RequestContext.get().setCurrUserId(alice.getLong("id"));

        // With the test's data this gives users 101 and 102, since Bob shares Alice's supplier.
        System.out.println("getScpUserListFilter: " + SCPFilterUtil.getScpUserListFilter());
        System.out.println("getCommonFilter: " + SCPFilterUtil.getCommonFilter());
        System.out.println("getBizpartnerFilter: " + SCPFilterUtil.getBizpartnerFilter().toSerializedString());
        // The test data expects all twelve of Supplier A's bills except A2F.
        System.out.println("setFilter bills: " + bills(ScpCoreListFilterHelper.setFilter(new ArrayList<>())));
        // Expected are A1A and A2A (billed to org 100) and A1B and A2B (entry settled by org 100).
        System.out.println("setInvoiceFilter bills: " + bills(ScpCoreListFilterHelper.setInvoiceFilter(new ArrayList<>())));
        System.out.println("setCheckListFilter bills: " + bills(ScpCoreListFilterHelper.setCheckListFilter(new ArrayList<>())));
        // fromVal is called on a constant. "X" gives UNKNOW, as the test shows.
        System.out.println("BillStatus: AUDIT.getVal()=" + BillStatus.AUDIT.getVal() + " CONFIRM.toString()=" + BillStatus.CONFIRM
                + " fromVal(F)=" + BillStatus.SAVE.fromVal("F").name() + " fromVal(X)=" + BillStatus.SAVE.fromVal("X").name());

        for (String unit : Arrays.asList("day", "month", "year")) {
            // The shelf lives are 30 days, 12 months or 1 year.
            int shelflife = "day".equals(unit) ? 30 : "month".equals(unit) ? 12 : 1;
            for (String rule : Arrays.asList("0", "1", "2")) {
                // As the tests show, 30 days under rules 0, 1 and 2 gives 2026-02-14, 02-13 and
                // 02-28, and 12 months gives 2027-01-15, 01-14 and 01-31.
                System.out.println("shelflifeDateCal 2026-01-15 + " + shelflife + " " + unit + " rule " + rule + ": "
                        + str(ShelfLifeDateUtil.shelflifeDateCal(unit, shelflife, date("2026-01-15"), rule)));
            }
        }

        // Id 100 matches the createorg 100 that material() sets on each inventory info row.
        DynamicObject org = save("bos_org", "id", 100L, "name", "Plant 100");
        // The arguments after the name are: managed, shelf life in months, end-date rule and
        // direction. Direction "0" calculates both ways.
        DynamicObject milk = material(501L, "Milk", true, 12, "0", "0");
        // Direction "2" is backward only, so changing the production date does not derive a due
        // date here.
        DynamicObject yogurt = material(502L, "Yogurt", true, 20, "1", "2");
        // Cheese lasts 3 months under rule 2, the month-end rule.
        DynamicObject cheese = material(503L, "Cheese", true, 3, "2", "0");
        // Shelf-life management is off, so the jobs leave Bolt's rows unchanged.
        DynamicObject bolt = material(504L, "Bolt", false, 12, "0", "0");
        // The host sets the changed date on the row, then calls the job.
        DynamicObject milkRow = entry(milk, date("2026-01-15"), null);
        // The due date 2026-01-10 is already before the new production date.
        DynamicObject yogurtRow = entry(yogurt, date("2026-01-15"), date("2026-01-10"));
        DynamicObject boltRow = entry(bolt, date("2026-01-15"), null);
        // The last argument is the row index, and messages show it plus one. Expected is no
        // message and a due date of 2027-01-15.
        System.out.println("changeProduceDate Milk 2026-01-15: " + ShelfLifeDateUtil.changeProduceDate(milkRow, null, date("2026-01-15"), org, 0) + ", " + dates(milkRow));
        // Forward calculation is off, so the old due date is checked, and the row 2 message comes
        // back with the production date cleared.
        System.out.println("changeProduceDate Yogurt 2026-01-15: " + ShelfLifeDateUtil.changeProduceDate(yogurtRow, null, date("2026-01-15"), org, 1) + ", " + dates(yogurtRow));
        System.out.println("changeProduceDate Bolt 2026-01-15: " + ShelfLifeDateUtil.changeProduceDate(boltRow, null, date("2026-01-15"), org, 2) + ", " + dates(boltRow));
        // A new row, so the rows above keep their results.
        DynamicObject milkDueRow = entry(milk, null, date("2027-01-15"));
        DynamicObject cheeseRow = entry(cheese, date("2026-03-01"), date("2026-02-28"));
        // 2027-01-15 minus 12 months under rule 0 derives a production date of 2026-01-15.
        System.out.println("changeExpiryDate Milk 2027-01-15: " + ShelfLifeDateUtil.changeExpiryDate(milkDueRow, null, date("2027-01-15"), org, 0) + ", " + dates(milkDueRow));
        // In the test, the same rule-2 setup with the due date before the production date is
        // refused and the due date cleared.
        System.out.println("changeExpiryDate Cheese 2026-02-28: " + ShelfLifeDateUtil.changeExpiryDate(cheeseRow, null, date("2026-02-28"), org, 1) + ", " + dates(cheeseRow));

        // New entries, separate from the single-row rows above, so each job starts from the dates
        // written here.
        List<DynamicObject> rows = Arrays.asList(entry(milk, date("2026-01-15"), null), entry(yogurt, date("2026-01-15"), date("2026-01-10")),
                entry(milk, null, date("2027-01-15")), entry(cheese, date("2026-03-01"), date("2026-02-28")));
        // One lookup covers every row, and Milk's two rows share an entry.
        Map<Object, DynamicObject> cache = ShelfLifeDateUtil.batchLoadMaterialInvInfo(rows, org);
        // Three distinct materials give three entries, just as the test's two materials give two.
        System.out.println("batchLoadMaterialInvInfo for 4 rows: materials " + cache.keySet());
        // The cached jobs give what the single-row ones give. Indexes 0 to 3 show as rows 1 to 4.
        System.out.println("changeProduceDateWithCache row 1: " + ShelfLifeDateUtil.changeProduceDateWithCache(rows.get(0), null, date("2026-01-15"), cache, 0) + ", " + dates(rows.get(0)));
        System.out.println("changeProduceDateWithCache row 2: " + ShelfLifeDateUtil.changeProduceDateWithCache(rows.get(1), null, date("2026-01-15"), cache, 1) + ", " + dates(rows.get(1)));
        System.out.println("changeExpiryDateWithCache row 3: " + ShelfLifeDateUtil.changeExpiryDateWithCache(rows.get(2), null, date("2027-01-15"), cache, 2) + ", " + dates(rows.get(2)));
        System.out.println("changeExpiryDateWithCache row 4: " + ShelfLifeDateUtil.changeExpiryDateWithCache(rows.get(3), null, date("2026-02-28"), cache, 3) + ", " + dates(rows.get(3)));

        for (String direction : Arrays.asList("", "0", "1", "2", "3")) {
            // Only the direction is set, since that is all isCalShelflife reads here.
            DynamicObject info = new DynamicObject("bd_materialinventoryinfo");
            info.set("caldirection", direction);
            // "" and "0" give true both ways, "1" gives forward only, "2" backward only, and "3"
            // neither.
            System.out.println("isCalShelflife direction '" + direction + "': forward " + ShelfLifeDateUtil.isCalShelflife(info, true)
                    + ", backward " + ShelfLifeDateUtil.isCalShelflife(info, false));
        }
    }

    /**
     * Takes names and values in pairs. An odd count throws for the missing value, and a non-String
     * name fails the cast.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * The inventory info shares the material's id, points to it through masterid, and has
     * createorg 100. Its unit is always months.
     */
    private static DynamicObject material(long id, String name, boolean managed, int shelflife, String rule, String direction) {
        DynamicObject material = save("bd_material", "id", id, "name", name);
        save("bd_materialinventoryinfo", "id", id, "masterid", material, "createorg", 100L, "enableshelflifemgr", managed,
                "shelflifeunit", "month", "shelflife", shelflife, "calculationforenddate", rule, "caldirection", direction);
        return material;
    }

    /**
     * The entry is never saved: it only goes to the jobs, which change its dates in place.
     */
    private static DynamicObject entry(DynamicObject material, Date proddate, Date duedate) {
        DynamicObject entry = new DynamicObject("materialentry");
        entry.set("material", material);
        entry.set("proddate", proddate);
        entry.set("duedate", duedate);
        return entry;
    }

    /**
     * No filters would return all 24 bills, in the order they were saved.
     */
    private static List<String> bills(List<QFilter> filters) {
        List<String> billnos = new ArrayList<>();
        QueryServiceHelper.query("scp_invoice", "billno", filters.toArray(new QFilter[0]))
                .forEach(bill -> billnos.add(bill.getString("billno")));
        return billnos;
    }

    private static String dates(DynamicObject entry) {
        return "proddate " + str(entry.getDate("proddate")) + ", duedate " + str(entry.getDate("duedate"));
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static String str(Date date) {
        // A null date prints as "-", so an unset date shows plainly.
        return date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
