/*
 * Fetches a URL with a plain GET and returns the body as a string, or an empty string when an
 * IOException occurs. The connection and streams live in fields so that close, run from the
 * finally block, can release them; close is also public.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTextFetcher {
    private HttpURLConnection connection;
    private ByteArrayOutputStream baos = null;
    private InputStream in = null;
    private OutputStream out = null;

    public String fetchText(String url, int timeout) {

        try {
            // Zero or below falls back to 30000 ms for both connect and read.
            if (timeout <= 0) {
                timeout = 30 * 1000;
            }
            try {
                URL sURL = new URL(url);
                connection = (HttpURLConnection) sURL.openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestProperty("Accept-Language", BaseActivity.getLang());
                connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");

                connection.connect();

                in = connection.getInputStream();
                byte[] b = new byte[1024];
                int len = 0;
                baos = new ByteArrayOutputStream();
                while ((len = in.read(b)) > 0) {
                    baos.write(b, 0, len);
                }
                // The string is built before finally runs close, so closing does not affect it.
                return "" + baos.toString();

            } catch (IOException ex) {
                // Only IOException is caught; other exceptions propagate after close has run.
                Log.logException(AppConstants.dd, ex.getMessage(), ex);
            }
            return "";
        } finally {
            close();
        }
    }


    /**
     * Closes each non-null resource in turn; an exception stops the remaining closes and is
     * logged.
     */
    public void close() {
        try {
            if (connection != null)
                connection.disconnect();

            if (baos != null)
                baos.close();

            if (in != null)
                in.close();

            if (out != null)
                out.close();
        } catch (Exception ex) {
            Log.logException(AppConstants.dd, ex.getMessage(), ex);
        }
    }
}
