/*
 * Serializable category header whose id and name start as empty strings rather than null.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 应用类别：应用中心表格里一个分组标题（类别编号与名称，即应用的 attr_code / attr_name）
 */
public class PersonAppCategoryData implements Serializable {

    public String categoryId = "";// 类别编号
    public String categoryName = "";// 类别名称
}
