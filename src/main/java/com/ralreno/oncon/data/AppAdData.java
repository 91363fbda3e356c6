/*
 * Serializable ad holder whose id, image and link fields start as empty strings rather than null.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 应用中心的一条广告：图片与点击打开的地址
 */
public class AppAdData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ad_id = "";
    public String ad_img = "";
    public String ad_url = "";
}
