/*
 * Groups the apps that share one second-level class; the code, name and priority are strings, and
 * subApps starts as an empty list.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用分组：同一个二级分类（app_class2_code）下的多个应用，在应用中心表格里显示为一个文件夹
 */
public class PersonAppGroupData {

    public String app_class2_code;
    public String app_class2_name;
    public String app_class2_priority;
    public List<PersonAppData> subApps = new ArrayList<PersonAppData>();
}
