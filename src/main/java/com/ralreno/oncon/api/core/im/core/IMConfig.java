package com.ralreno.oncon.api.core.im.core;

/**
 * The IM server settings: the XMPP host, port and domain (the start and the tests point them at 127.0.0.1), the
 * group (MUC) service of that domain, the client's resource and the heartbeat interval; the app's registrations with the
 * phone makers' push services (ThirdIMCore).
 */
public class IMConfig {

    private static IMConfig instance;

    public String XMPP_HOST = "im.example";

    public int XMPP_PORT = 5222;

    public String XMPP_DOMAIN = "im.example";

    public String RESOURCE = "android";

    /** ms between two beats of the heartbeat that tests the connection */
    public long HEARTBEAT_INTERVAL = 5 * 60 * 1000;

    public String XIAOMI_APPID = "oncon.xiaomi";

    public String XIAOMI_APPKEY = "oncon.xiaomi.key";

    public String HUAWEI_APPID = "oncon.huawei";

    public String VIVO_APPID = "oncon.vivo";

    public String OPPO_APPID = "oncon.oppo";

    public String OPPO_APPKEY = "oncon.oppo.key";

    public String OPPO_APPSECRET = "oncon.oppo.secret";

    public static synchronized IMConfig getInstance() {
        if (instance == null) {
            instance = new IMConfig();
        }
        return instance;
    }

    public void setServer(String host, int port, String domain) {
        XMPP_HOST = host;
        XMPP_PORT = port;
        XMPP_DOMAIN = domain;
    }
}
