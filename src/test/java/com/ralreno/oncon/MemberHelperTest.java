/*
 * Drives MemberHelper over a per-account SQLCipher database from DatabaseMan: rows go in through
 * the static synDatas as keyed batches and are read back through a MemberHelper built for the same
 * account. The builders below make rows that all share enterprise code E1. memNum reads stored
 * member counts straight from the tables, so the tests check both the lookups and the counts kept
 * on the department tree.
 */
package com.ralreno.oncon;

import android.database.Cursor;

import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.MemberHelper;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberHelperTest {

    /**
     * Fills deptab from the name and deptseq from the id, so each department needs only three
     * arguments; parent "0" marks top-level departments in these tests.
     */
    private static DepartmentData dept(String id, String name, String parent) {
        DepartmentData d = new DepartmentData();
        d.deptid = id;
        d.deptname = name;
        d.deptab = name;
        d.enter_code = "E1";
        d.parentid = parent;
        d.deptseq = id;
        return d;
    }

    /**
     * Sets every other text field to an empty string rather than leaving it null, so the only null
     * is one passed on purpose, as with the broken member below; empseq repeats empid.
     */
    static MemberData member(String mobile, String name, String deptId, String empid) {
        MemberData m = new MemberData();
        m.mobile = mobile;
        m.name = name;
        m.deptid = deptId;
        m.empid = empid;
        m.enter_code = "E1";
        m.sex = m.position = m.office = m.email = m.fax = m.enter_name = m.deptab = m.deptname = m.parentid = "";
        m.deptseq = m.enterid = m.op = m.visible = "";
        m.empseq = empid;
        return m;
    }

    /**
     * Takes alternating String keys and Object[] item arrays; an odd count fails at keyAndItems[i
     * + 1] with ArrayIndexOutOfBoundsException, and LinkedHashMap keeps the keys in the order
     * given.
     */
    static Map<String, List<Object>> batch(Object... keyAndItems) {
        Map<String, List<Object>> batch = new LinkedHashMap<String, List<Object>>();
        for (int i = 0; i < keyAndItems.length; i += 2) {
            batch.put((String) keyAndItems[i], Arrays.asList((Object[]) keyAndItems[i + 1]));
        }
        return batch;
    }

    /**
     * Reads mem_num from the first row the where clause matches, so the caller must be sure such a
     * row exists.
     */
    private static int memNum(SQLiteDatabase db, String table, String where) {
        Cursor c = db.rawQuery("select mem_num from " + table + " where " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void aSyncBatchIsLookedUpAndRecountedOverTheDepartmentTree() {
        SQLiteDatabase db = DatabaseMan.getInstance().getDB("13510000005");
        MemberHelper members = new MemberHelper("13510000005");
        Orgnization org = new Orgnization();
        org.enter_code = "E1";
        org.enter_name = "示例公司";
        // The org, then departments D1, D2 under D1 and top-level D3, then three members; the
        // second mobile carries a second number after the bar.
        assertTrue(MemberHelper.synDatas(db, batch(
                "1", new Object[]{org},
                "4", new Object[]{dept("D1", "研发部", "0"), dept("D2", "移动组", "D1"), dept("D3", "市场部", "0")},
                "7", new Object[]{member("13700000001", "赵一", "D1", "1"),
                        member("13700000002|01088886666", "钱二", "D2", "2"),
                        member("13700000003", "孙三", "D3", "3")}), "1"));

        assertEquals(3, members.findAll().size());
        assertEquals("赵一", members.mobileMatchName("13700000001").get(0).name);
        // The number after the bar ends up as office, and the member is still found by the first
        // number alone.
        assertEquals("01088886666", members.getMemberByMobile("13700000002").office);
        List<String> found = new ArrayList<String>();
        for (MemberData m : members.search("研发")) {
            found.add(m.name);
        }
        // Searching a department name also returns members of its child department: D2 sits under
        // D1, so both names come back, in that order.
        assertEquals(Arrays.asList("赵一", "钱二"), found);
        assertEquals("钱二", members.findAll("E1", "D2").get(0).name);
        // D1 counts its own member plus the one in D2, giving 2, while the org counts all three.
        assertEquals(2, memNum(db, "department", "deptid='D1'"));
        assertEquals(1, memNum(db, "department", "deptid='D2'"));
        assertEquals(3, memNum(db, "org", "enter_code='E1'"));

        MemberData renamed = member("13700000003", "孙叁", "D3", "3");
        // Key 8 carries the renamed member and key 9 the member in D2; afterwards that D2 member
        // has no name by mobile, and D1 drops from 2 to 1.
        assertTrue(MemberHelper.synDatas(db, batch("8", new Object[]{renamed},
                "9", new Object[]{member("13700000002", "", "D2", "2")}), "1"));
        assertEquals("孙叁", members.findMem("E1", "13700000003").name);
        assertNull(members.mobileFindName("13700000002"));
        assertEquals(1, memNum(db, "department", "deptid='D1'"));

        MemberData broken = member("13700000004", null, "D1", "4");
        // One member with a null name makes the whole call return false, and the valid member in
        // the same batch is not stored either.
        assertFalse(MemberHelper.synDatas(db, batch("7", new Object[]{member("13700000005", "周五", "D1", "5"),
                broken}), "1"));
        assertNull(members.mobileMatchName("13700000005"));

        // After all contacts are deleted, findAll gives null rather than an empty list.
        assertTrue(members.delAllContacts());
        assertNull(members.findAll());
    }

    @Test
    public void aSearchOverManyDepartmentsListsEachMemberOnce() {
        SQLiteDatabase db = DatabaseMan.getInstance().getDB("13510000006");
        Orgnization org = new Orgnization();
        org.enter_code = "E1";
        org.enter_name = "示例公司";
        // All 51 departments match the search term but only D0 holds a member, so the search must
        // not repeat that member once per matching department.
        Object[] depts = new Object[51];
        for (int i = 0; i < depts.length; i++) {
            depts[i] = dept("D" + i, "研发" + i, "0");
        }
        assertTrue(MemberHelper.synDatas(db, batch("1", new Object[]{org}, "4", depts,
                "7", new Object[]{member("13700000009", "研发王", "D0", "9")}), "1"));
        assertEquals(1, new MemberHelper("13510000006").search("研发").size());
    }
}
