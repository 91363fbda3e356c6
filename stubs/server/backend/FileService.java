package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The file server of the backend stand-in (FastDFS behind its file proxy), files kept in memory by id
 * ("group1/M00/00/00/" + a random name + the extension). /plugins/fileproxy/fileproxy?type=fileproxy_upload takes the
 * POSTed bytes with the signed upload query and answers "encryption1.0:" + AES of {"status":"0","fileId":ID};
 * ?type=delete&fileNameOrId=ID removes a file and answers "0" ("1" when there is none); /files/ID with the signed
 * query serves the bytes, honouring "Range: bytes=N-".
 */
public class FileService {

    private static final String[] UPLOAD_SIGNED = {"access_token", "action", "appId", "biztype", "client_id",
            "fileNameOrId", "flow_id", "id", "onconUUID", "ts", "type", "version"};

    private final BackendServer server;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    FileService(BackendServer server) {
        this.server = server;
        server.handle("/plugins/fileproxy/fileproxy", this::proxy);
        server.handle("/files/", this::download);
    }

    private void proxy(HttpExchange ex) throws IOException {
        byte[] body = BackendServer.read(ex.getRequestBody());
        Map<String, String> q = BackendServer.query(ex);
        if ("delete".equals(q.get("type"))) {
            synchronized (this) {
                BackendServer.answer(ex, files.remove(q.get("fileNameOrId")) != null ? "0" : "1");
            }
            return;
        }
        JSONObject reply;
        try {
            if (!"fileproxy_upload".equals(q.get("type")) || !signed(q, UPLOAD_SIGNED, "")) {
                reply = BackendServer.status("1", "签名错误");
            } else if (!server.validToken(q.get("access_token"))) {
                reply = BackendServer.status("44007", "token失效");
            } else {
                String name = q.get("fileNameOrId");
                int dot = name == null ? -1 : name.lastIndexOf('.');
                String id = "group1/M00/00/00/" + UUID.randomUUID().toString().replace("-", "")
                        + (dot >= 0 ? name.substring(dot) : "");
                synchronized (this) {
                    files.put(id, body);
                }
                reply = BackendServer.status("0", "").put("fileId", id);
            }
        } catch (Exception e) {
            reply = BackendServer.status("1", String.valueOf(e));
        }
        BackendServer.answer(ex, BackendServer.encryptLike("encryption1.0:", reply.toString()));
    }

    private void download(HttpExchange ex) throws IOException {
        Map<String, String> q = BackendServer.query(ex);
        String path = ex.getRequestURI().getPath().substring("/files".length());
        byte[] data;
        synchronized (this) {
            data = files.get(path.substring(1));
        }
        int code = 200;
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        try {
            if (!signed(q, new String[]{"access_token", "client_id", "flow_id", "ts"}, path)
                    || !server.validToken(q.get("access_token"))) {
                code = 403;
            } else if (data == null) {
                code = 404;
            } else if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                // Only the open form bytes=N- is answered with 206 here. The closed form bytes=N-M
                // and the suffix form bytes=-N, which HTTP also defines, do not end in "-", so
                // they fall through to the whole body with 200.
                from = Long.parseLong(range.substring(6, range.length() - 1));
                code = from < data.length ? 206 : 416;
            }
        } catch (Exception e) {
            code = 400;
        }
        if (code != 200 && code != 206) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (code == 206) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(code, data.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, (int) from, (int) (data.length - from));
        }
    }

    /** the query's sign against the client's: the named parameters, then extra, then the client secret */
    private static boolean signed(Map<String, String> q, String[] names, String extra) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String k : names) {
            params.put(k, q.get(k));
        }
        return BackendServer.CLIENT_ID.equals(q.get("client_id"))
                && BackendServer.sign(params, extra).equals(q.get("sign"));
    }
}
