/*
 * Serializable company row, stored and read back by CompanyListHelper; its fields start as empty
 * strings.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 用户所属的一个企业（企业号、企业名称与用户在其中的编号）
 */
public class CompanyData implements Serializable {

    public String enter_code = "";
    public String enter_name = "";
    public String empid = "";// 用户在该企业的编号
}
