package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 应用的子项（PersonAppData.child_list 的元素），随应用一起序列化
 */
public class PersonAppSubData implements Serializable {
}
