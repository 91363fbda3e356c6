package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * An enterprise member (a row of the member table): the numbers (mobile, office, home), name, sex, position, mail,
 * fax, member id, the enterprise (code, name, enterid), the department (id, short name, name, parent, order), the
 * member's order, the sync operation and the visibility flag.
 */
public class MemberData implements Serializable {

    public String mobile;
    public String office;
    public String home;
    public String name;
    public String sex;
    public String position;
    public String email;
    public String fax;
    public String empid;
    public String enter_code;
    public String enter_name;
    public String deptid;
    public String deptab;
    public String deptname;
    public String parentid;
    public String deptseq;
    public String enterid;
    public String empseq;
    public String op;
    public String visible;
}
