/*
 * Serializable category pair whose code and name start as empty strings.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 应用分类（应用中心顶部的分类栏）：编号与名称
 */
public class AppClassData implements Serializable {

    public String class_code = "";
    public String class_name = "";
}
