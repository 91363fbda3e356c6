package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * An enterprise of the contacts: its code, names and extra data, and its top departments when the tree is built.
 */
public class Orgnization implements Serializable {

    public String enter_code;
    public String enter_name;
    public String real_name;
    public String additional;
    public List<DepartmentData> depts = new ArrayList<DepartmentData>();

    /** counts each department's members with those of its sub-departments and stores the counts as mem_num */
    public void computeMemNumAndUpd(SQLiteDatabase db) {
        for (DepartmentData dept : depts) {
            count(db, dept);
        }
    }

    private int count(SQLiteDatabase db, DepartmentData dept) {
        int total = dept.directMemCount;
        for (DepartmentData sub : dept.depts) {
            total += count(db, sub);
        }
        dept.count = String.valueOf(total);
        db.execSQL("update department set mem_num = ? where deptid = ? and enter_code = ?",
                new Object[]{total, dept.deptid, enter_code});
        return total;
    }
}
