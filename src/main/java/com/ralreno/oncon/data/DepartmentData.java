package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A department of an enterprise: its id, name, short name, enterprise code, parent ("0" at the top) and order; the
 * stored member count (count), the count a sync hands over (newCount), the members directly in it, and its
 * sub-departments when the tree is built.
 */
public class DepartmentData implements Serializable {

    public String deptid;
    public String deptname;
    public String deptab;
    public String enter_code;
    public String parentid;
    public String deptseq;
    public String count;
    public long newCount;
    public int directMemCount;
    public List<DepartmentData> depts = new ArrayList<DepartmentData>();
}
