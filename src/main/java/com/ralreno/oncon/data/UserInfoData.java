package com.ralreno.oncon.data;

/**
 * The user's profile details at the server: sex ("1" male, "2" female, "" not set), the area's code and its name.
 */
public class UserInfoData {

    public String sex;
    public String district;
    public String district_zh_cn;
}
