package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the Weex SDK's DefaultWXHttpAdapter, the engine's HTTP adapter when the app sets none: each request on
 * its own thread over HttpURLConnection.
 */
public class DefaultWXHttpAdapter implements IWXHttpAdapter {

    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        // Each request gets a new thread here, where the SDK runs requests on a fixed thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXResponse response = new WXResponse();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                    conn.setConnectTimeout(request.timeoutMs);
                    conn.setReadTimeout(request.timeoutMs);
                    conn.setRequestMethod(request.method);
                    for (Map.Entry<String, String> e : request.paramMap.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    if (request.body != null) {
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(request.body.getBytes("UTF-8"));
                        os.close();
                    }
                    int code = conn.getResponseCode();
                    response.statusCode = String.valueOf(code);
                    // Codes below 400 count as success here, whereas the SDK's adapter reads the
                    // body only for 200 to 299 and otherwise puts the error stream's text in
                    // errorMsg instead of originalData.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                    }
                    response.originalData = out.toByteArray();
                    if (code >= 400) {
                        response.errorCode = response.statusCode;
                        response.errorMsg = conn.getResponseMessage();
                    }
                } catch (Exception e) {
                    response.statusCode = "-1";
                    response.errorCode = "-1";
                    response.errorMsg = String.valueOf(e.getMessage());
                }
                listener.onHttpFinish(response);
            }
        }).start();
    }
}
