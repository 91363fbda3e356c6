package com.ralreno.oncon.data;

/**
 * A business function that the server offers in a chat's "+" panel, under a business code (the chat's kind): the
 * app it opens and how.
 */
public class BizFuncData {

    public String bizcode;
    public String appid;
    public String app_name;
    public String app_logo;
    public String app_type;
    public String platform;
    public String install_url;
    public String load_url;
    public String transact_key;
    public String packagename;
    public String app_version;
}
