/*
 * Builds the parameters into one form string, opens the connection and records it under the
 * object's lock, sends the form as a POST body or as the query, then reads the whole reply as
 * UTF-8 text. The finally step disconnects and clears the record, so close() on another thread
 * only reaches the connection of a request still running.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form client of the friend-circle server: sends the parameters URL-encoded ("post" in the body, else in the query)
 * and returns the reply text; close() ends the request under way.
 */
public class ContactPresenterCallbacks {

    /** the caller of a request (the friend-circle screens) */
    public interface Callback {
    }

    /**
     * The connection of the request under way, null between requests; every read and write of it
     * holds the lock on this.
     */
    private HttpURLConnection connection;

    public ContactPresenterCallbacks(Callback callback) {
    }

    /** the reply text; throws when the request fails */
    public String request(String url, Map<String, String> params, int timeout, String method, Callback callback)
            throws Exception {
        // Each pair is key=value joined by '&' in the map's iteration order, for example a=1 and
        // b="x y" give "a=1&b=x+y".
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(StringUtil.normalize(e.getValue()), "UTF-8"));
        }
        boolean post = "post".equalsIgnoreCase(method);
        // For a GET the form always follows '?', so with no parameters the URL just ends in '?'.
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
        synchronized (this) {
            connection = conn;
        }
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Language", BaseActivity.getLang());
            if (post) {
                byte[] body = form.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the reply until read() returns -1 at its end.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so the caller sees the failure, and
            // the finally step still runs.
            Log.logException(AppConstants.dd, url, e);
            throw e;
        } finally {
            // Runs on success and on failure, so the field never keeps a finished connection.
            conn.disconnect();
            synchronized (this) {
                connection = null;
            }
        }
    }

    public void close() {
        HttpURLConnection conn;
        synchronized (this) {
            // The connection is copied under the lock and disconnected outside it; between
            // requests the field is null and nothing happens.
            conn = connection;
        }
        if (conn != null) {
            conn.disconnect();
        }
    }
}
