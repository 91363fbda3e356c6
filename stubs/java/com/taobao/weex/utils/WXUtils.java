package com.taobao.weex.utils;

/**
 * Stand-in for the Weex SDK's WXUtils: reads a page's attribute values.
 */
public class WXUtils {

    /** value as text, def when it is null */
    public static String getString(Object value, String def) {
        return value == null ? def : value.toString();
    }
}
