/*
 * Each test starts from an emptied in-memory store that holds two suppliers, their users and 24
 * bills, with user 101 as the current user. It then runs the supplier filters over those rows and
 * compares either the filter text or the set of bill numbers that pass. A bill is named by
 * supplier id, origin and status, so the set shows which conditions let each bill through. The
 * static store is shared with the shelf-life tests, which is why the setup clears it first.
 */
package kd.scm.scp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.scp.common.enums.BillStatus;
import kd.scm.scp.common.helper.ScpCoreListFilterHelper;

/** The supplier filters applied to saved rows, and the bill status codes; save() serves both test classes. */
public class SCPFilterUtilTest {

    /**
     * Runs before every test, so each test gets fresh rows and the current user reset to 101,
     * whatever an earlier test changed.
     */
    @BeforeEach
    void saveSuppliersAndBills() {
        SaveServiceHelper.clear();
        DynamicObject supplierA = save("bd_supplier", "id", 11L);
        DynamicObject supplierB = save("bd_supplier", "id", 12L);
        save("bos_bizpartneruser", "id", 1L, "user", save("bos_user", "id", 101L), "bizpartner", supplierA);
        save("bos_bizpartneruser", "id", 2L, "user", save("bos_user", "id", 102L), "bizpartner", supplierA);
        // Users 101 and 102 belong to supplier 11, and user 201 belongs to supplier 12.
        save("bos_bizpartneruser", "id", 3L, "user", save("bos_user", "id", 201L), "bizpartner", supplierB);
        for (DynamicObject supplier : List.of(supplierA, supplierB)) {
            for (String origin : List.of("1", "2")) {
                for (String status : List.of("A", "B", "C", "D", "E", "F")) {
                    // Gives 2 suppliers × 2 origins × 6 statuses = 24 bills, such as "111A". Only
                    // status A is billed to org 100, and only status B has an entry settled by org
                    // 100, which lets the org-scope tests single out those two statuses.
                    save("scp_invoice", "billno", supplier.getPkValue() + origin + status, "bizpartner", supplier, "origin", origin,
                            "billstatus", status, "org", "A".equals(status) ? 100L : 200L,
                            "materialentry.entrysettleorg", "B".equals(status) ? 100L : 200L);
                }
            }
        }
        RequestContext.get().setCurrUserId(101L);
    }

    @Test
    void userListFilterKeepsTheSuppliersUsers() {
        // 101 and 102 are the users linked to the current user's supplier 11, and 201 is left out
        // because it belongs to supplier 12.
        assertEquals("(usertype = '4' AND id in (101, 102))", SCPFilterUtil.getScpUserListFilter());
    }

    @Test
    void commonAndBizpartnerFiltersNarrowToTheUsersSuppliers() {
        assertEquals("bizpartner in (11)", SCPFilterUtil.getCommonFilter());
        assertEquals("bizpartner in (11)", SCPFilterUtil.getBizpartnerFilter().toSerializedString());
    }

    @Test
    void setFilterShowsTheSuppliersBillsButOrigin2InStatusF() {
        // Supplier 11 has 12 bills and only 112F (origin 2, status F) is dropped, which gives 11.
        // Supplier 12's bills fail the bizpartner condition.
        assertEquals(Set.of("111A", "111B", "111C", "111D", "111E", "111F", "112A", "112B", "112C", "112D", "112E"),
                billnos(ScpCoreListFilterHelper.setFilter(new ArrayList<>())));
    }

    @Test
    void invoiceAndCheckListFiltersKeepBillsOfTheSettlementOrgScopes() {
        // The user is stored as the bare id 101L. QFilter compares a referenced row by its id, so
        // this matches the same way as a user row with id 101 would.
        save("scp_bizperson", "id", 1L, "user", 101L, "setorgscope", 100L);
        save("scp_bizperson", "id", 2L, "user", 101L, "setorgscope", 0L);
        save("scp_bizperson", "id", 3L, "user", 201L, "setorgscope", 200L);
        // 111A and 112A pass because they are billed to org 100, and 111B and 112B pass because an
        // entry is settled by org 100. The scope 200 belongs to user 201, who is not the current
        // user, so it adds nothing.
        Set<String> inScope = Set.of("111A", "111B", "112A", "112B");
        assertEquals(inScope, billnos(ScpCoreListFilterHelper.setInvoiceFilter(new ArrayList<>())));
        assertEquals(inScope, billnos(ScpCoreListFilterHelper.setCheckListFilter(new ArrayList<>())));
    }

    @Test
    void noBizpartnerOrNoOrgScopeNarrowsAsItShould() {
        // An org scope of 0 is skipped: no org condition is added.
        save("scp_bizperson", "id", 1L, "user", 101L, "setorgscope", 0L);
        // 11 is the same count that setFilter gives, so only the supplier, origin and status
        // conditions are still in force.
        assertEquals(11, billnos(ScpCoreListFilterHelper.setInvoiceFilter(new ArrayList<>())).size());
        assertEquals(11, billnos(ScpCoreListFilterHelper.setCheckListFilter(new ArrayList<>())).size());
        // A user of no supplier sees no bills and no persons.
        RequestContext.get().setCurrUserId(999L);
        // An empty "in" list matches no row, so no bill passes.
        assertEquals("bizpartner in ()", SCPFilterUtil.getCommonFilter());
        assertEquals(Set.of(), billnos(ScpCoreListFilterHelper.setFilter(new ArrayList<>())));
        // The user filter ends in "id = 0" rather than an empty list, so no user matches.
        assertEquals("(usertype = '4' AND id = 0)", SCPFilterUtil.getScpUserListFilter());
    }

    @Test
    void billStatusMapsCodes() {
        assertEquals("C", BillStatus.AUDIT.getVal());
        assertEquals("F", BillStatus.UNCONFIRM.toString());
        assertEquals(BillStatus.REAUDIT, BillStatus.SAVE.fromVal("D"));
        assertEquals(BillStatus.UNKNOW, BillStatus.SAVE.fromVal("X"));
    }

    private static Set<String> billnos(List<QFilter> filters) {
        // A sorted set makes the comparison ignore the order of the query and any duplicates.
        Set<String> billnos = new TreeSet<>();
        QueryServiceHelper.query("scp_invoice", "billno", filters.toArray(new QFilter[0]))
                .forEach(bill -> billnos.add(bill.getString("billno")));
        return billnos;
    }

    /**
     * Takes the property names and values in pairs and returns the stored row so that later rows
     * can reference it. It is public and static so the shelf-life tests can import it.
     */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
