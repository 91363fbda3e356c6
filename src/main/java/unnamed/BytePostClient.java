/*
 * Sends a byte array as the body of an HTTP POST and returns the response body as a string, or an
 * empty string when anything fails. Setup, writing, reading and cleanup all happen inside send. On
 * failure the response code is logged if a connection was opened, then the exception is logged,
 * and the finally block releases the connection and streams.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BytePostClient {


    /**
     * @param url         地址
     * @param body        数据体
     * @param timeout     相应时间 小于等于0时为30s
     * @param contentType 发送数据类型
     * @return 服务器返回的数据
     */
    public String send(String url, byte[] body, int timeout, String contentType) {
        // Zero or negative means 30 s, that is 30 * 1000 = 30000 ms, used as both the connect and
        // the read timeout.
        if (timeout <= 0) {
            timeout = 30 * 1000;
        }
        HttpURLConnection connection = null;
        ByteArrayOutputStream baos = null;
        InputStream in = null;
        OutputStream out = null;
        try {

            URL sURL = new URL(url);
            connection = (HttpURLConnection) sURL.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Language", BaseActivity.getLang());

            // Taken from body.length, so a null body throws here; the catch logs it and the method
            // returns an empty string.
            connection.setRequestProperty("Content-Length", "" + body.length);
            // The type header is sent only when contentType is neither null nor empty.
            if (!TextUtils.isEmpty(contentType)) {
                connection.setRequestProperty("Content-type", contentType);
            }

            out = connection.getOutputStream();
            out.write(body);
            out.flush();

            in = connection.getInputStream();
            byte[] b = new byte[1024];
            int len = 0;
            baos = new ByteArrayOutputStream();
            while ((len = in.read(b)) > 0) {
                baos.write(b, 0, len);
            }
            // toString decodes with the platform default charset; reading stopped when read
            // returned -1 at end of stream.
            return "" + baos.toString();

        } catch (Exception ex) {
            if (connection != null) {
                try {
                    // Wrapped in its own try because reading the code can fail too; the original
                    // exception is still logged below.
                    Log.logMessage(AppConstants.dd, url + ":getResponseCode:" + connection.getResponseCode());
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
            Log.logException(AppConstants.dd, ex.getMessage(), ex);
        } finally {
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

        return "";
    }
}
