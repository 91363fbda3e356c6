package backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/**
 * Runs Debian's prosody as the app's XMPP IM server for the tests and the start (the server itself, not a
 * replacement): a private configuration under target/prosody with the domain oncon.local on 127.0.0.1 and a free
 * port, the group (MUC) component conference.oncon.local and plain logins without TLS. It is started once per
 * process and stopped when the process ends. Its accounts are the backend stand-in's (name and password, kept so
 * through passwordSet); prosodyctl makes accounts.
 */
public class XmppServer {

    public static final String DOMAIN = "oncon.local";

    public static final String MUC = "conference." + DOMAIN;

    private static volatile XmppServer instance;

    private final File dir = new File("target/prosody").getAbsoluteFile();

    private final File config = new File(dir, "prosody.cfg.lua");

    private final int port;

    private final Process process;

    /** the one server of this process, started at the first call */
    public static synchronized XmppServer get() throws Exception {
        if (instance == null) {
            instance = new XmppServer();
        }
        return instance;
    }

    private XmppServer() throws Exception {
        if (!new File("/usr/bin/prosody").exists()) {
            throw new IllegalStateException("prosody is not installed: apt-get install -y prosody");
        }
        delete(dir);
        new File(dir, "data").mkdirs();
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try (Writer w = new FileWriter(config)) {
            w.write("run_as_root = true\n"
                    + "pidfile = \"" + dir + "/prosody.pid\"\n"
                    + "data_path = \"" + dir + "/data\"\n"
                    + "certificates = \"" + dir + "\"\n"
                    + "log = { info = \"" + dir + "/prosody.log\" }\n"
                    + "interfaces = { \"127.0.0.1\" }\n"
                    + "c2s_ports = { " + port + " }\n"
                    + "c2s_direct_tls_ports = { }\n"
                    + "legacy_ssl_ports = { }\n"
                    + "s2s_ports = { }\n"
                    + "c2s_require_encryption = false\n"
                    + "allow_unencrypted_plain_auth = true\n"
                    + "authentication = \"internal_hashed\"\n"
                    + "modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"ping\", \"offline\", \"posix\" }\n"
                    + "modules_disabled = { \"s2s\" }\n"
                    + "VirtualHost \"" + DOMAIN + "\"\n"
                    + "Component \"" + MUC + "\" \"muc\"\n"
                    + "    restrict_room_creation = \"local\"\n");
        }
        for (Map.Entry<String, String> account : BackendServer.get().accounts.passwords().entrySet()) {
            register(account.getKey(), account.getValue());
        }
        process = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(100)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("prosody did not start, see " + dir + "/prosody.out");
                }
            }
        }
    }

    public int port() {
        return port;
    }

    /** the account server set an account's password: the same on this server, once it runs */
    static void passwordSet(String user, String password) {
        XmppServer server = instance;
        if (server != null) {
            try {
                server.register(user, password);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** makes an account on the server, or sets its password (prosodyctl register) */
    public void register(String user, String password) throws Exception {
        Process p = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", user, DOMAIN, password)
                .redirectErrorStream(true).redirectOutput(new File(dir, "prosodyctl.out")).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("prosodyctl register " + user + " failed");
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
