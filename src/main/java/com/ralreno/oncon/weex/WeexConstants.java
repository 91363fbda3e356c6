package com.ralreno.oncon.weex;

/**
 * Weex 页面的版本类型：3 与 4 的版本在没有网络时也渲染页面，其余版本显示无网络的提示
 */
public class WeexConstants {

    public static int MYYULE_VER_TYPE = 0;
}
