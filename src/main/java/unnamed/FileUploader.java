/*
 * Sends the files of a FileQueueProgress one by one as HTTP POST bodies, counting bytes sent for
 * each item and for the whole queue as it goes. uploadAll walks the items and passes each one not
 * already marked "NO" to uploadFile. uploadFile picks the URL and content type, streams the file,
 * reads the reply and may decrypt it by its prefix, then sets the item to "YES" with a result or
 * "NO" with a message. The listener hears after every chunk and once more when an item ends. At
 * the last index, finishQueue sets the queue-wide status before that final callback.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FileUploader {

    /**
     * Called on the thread running the upload, both for progress and for completion; for the last
     * item the queue status is already final when it fires.
     */
    public interface UploadListener {
        void onPostFileUpload(FileQueueProgress file, UploadItem item);
    }

    /**
     * Items are sent one after another. The whole-queue status is worked out once, with the last
     * index, whether that item is sent or refused.
     */
    public void uploadAll(FileQueueProgress file, UploadListener listener) {
        int count = file.items.size();
        for (int i = 0; i < count; i++) {
            UploadItem item = file.items.get(i);
            // Items already marked "NO" (any case) are reported but not sent; if such an item is
            // last, the queue is finished first so the listener sees the final status.
            if ("NO".equalsIgnoreCase(item.status)) {
                if (i == count - 1) {
                    finishQueue(file);
                }
                listener.onPostFileUpload(file, item);
                continue;
            }
            // isLast lets uploadFile finish the queue in its finally block, after the last item's
            // outcome is known.
            uploadFile(file, item, listener, i == count - 1);
        }
    }

    /**
     * Blocks until the reply is read; errors never escape, since every Exception becomes item
     * status "NO" with the exception's message.
     */
    public void uploadFile(FileQueueProgress file, UploadItem item, UploadListener listener, boolean isLast) {
        File f = new File(item.filePath);
        HttpURLConnection conn = null;
        OutputStream dos = null;
        FileInputStream fis = null;
        InputStream is = null;
        try {
            String url;
            // Without a per-item URL, the file name is added to FastdfsHttp.UPLOAD_URL, either
            // through ApiRequester or by URL-encoding it, depending on
            // AppConstants.NEW_API_ENABLED.
            if (TextUtils.isEmpty(item.uploadUrl)) {
                if (AppConstants.NEW_API_ENABLED) {
                    url = ApiRequester.buildUploadUrl(FastdfsHttp.UPLOAD_URL, "fileproxy_upload",
                            "2.0", f.getName());
                } else {
                    url = FastdfsHttp.UPLOAD_URL + URLEncoder.encode(f.getName());
                }
            } else {
                url = item.uploadUrl;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();

            if (!TextUtils.isEmpty(item.uploadUrl)) {
                String contentType = "application/octet-stream";
                // A per-item URL takes the "contentType" param, falling back to
                // application/octet-stream when the key is missing or its value is empty.
                if (item.params != null && item.params.containsKey("contentType")) {
                    contentType = TextUtils.isEmpty(item.params.getString("contentType")) ?
                            "application/octet-stream" : item.params.getString("contentType");
                }
                conn.setRequestProperty("Content-type", contentType);// 设置内容类型
            } else {
                if (AppConstants.NEW_API_ENABLED) {
                    conn.setRequestProperty("Content-type", "application/octet-stream");// 设置内容类型
                } else {
                    conn.setRequestProperty("Content-type", "multipart/form-data;boundary=-----------7d318fd100112");// 设置内容类型
                }
            }
            conn.setRequestProperty("Accept-Encoding", "gzip,   deflate");
            conn.setRequestProperty("Connection", "Keep-Alive"); // 保持链接
            conn.setDoOutput(true); // 设置是否向httpUrlConnection输出，如果是post就=true
            conn.setDoInput(true); // 设置是否从httpUrlConnection读入，默认情况下是true
            conn.setUseCaches(false); // Post 不能采用缓存
            conn.setRequestMethod("POST"); // 设定请求的方法
            // 180000 ms is three minutes, for both connect and read.
            conn.setConnectTimeout(180000);
            conn.setReadTimeout(180000);
            fis = new FileInputStream(f);
            dos = conn.getOutputStream();
            // Reads are up to 51200 bytes; a 120000-byte file gives reads of 51200, 51200 and
            // 17600, so three progress callbacks before the final one.
            byte[] buff = new byte[51200];
            int len;
            // The item counter starts over on each attempt, while file.uploadedBytes keeps adding
            // up across all items.
            item.uploadedBytes = 0;
            while ((len = fis.read(buff)) != -1) {
                dos.write(buff, 0, len);
                item.uploadedBytes += len;
                file.uploadedBytes += len;
                listener.onPostFileUpload(file, item);
            }
            dos.flush();
            // 读取服务器的返回
            int code = conn.getResponseCode();
            // The body is read only on 200; any other code marks the item "NO" with a message such
            // as "code:500".
            if (code == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                is = conn.getInputStream();
                byte[] resb = new byte[1024];
                while ((len = is.read(resb)) != -1) {
                    bos.write(resb, 0, len);
                }
                byte[] temp = bos.toByteArray();
                bos.close();
                // The reply is decoded as UTF-8 and trimmed before its prefix is checked, so
                // leading whitespace does not hide a prefix.
                String result = new String(temp, "UTF-8").trim();

                // "encryption1.0:" means AES with the IV from ApiRequester; "encryption2.0:" means
                // Base64 then RSA with the public key; any other reply is kept as plain text.
                if (result.startsWith("encryption1.0:")) {
                    result = AesUtil.decrypt(
                            result.substring("encryption1.0:".length()), ApiRequester.getCipherIv());
                } else if (result.startsWith("encryption2.0:")) {
                    String stEncrypt = result.substring("encryption2.0:".length());
                    byte[] decrypt = RsaUtil.decryptByPublicKey(Base64Util.decode(stEncrypt)
                            , ApiRequester.getCipherKey());
                    result = new String(decrypt);
                }
                item.status = "YES";
                item.result = result;
            } else {
                item.status = "NO";
                item.message = "code:"+code;
            }
        } catch (Exception e) {
            item.status = "NO";
            item.message = e.getMessage();
            Log.e(e);
        } finally {
            try {
                if (fis != null) fis.close();
                if (dos != null) dos.close();
                if (is != null) is.close();
                if (conn != null) conn.disconnect();
            } catch (IOException e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            // finishQueue runs before the callback so the listener sees the queue's status along
            // with the last item.
            if (isLast) {
                finishQueue(file);
            }
            listener.onPostFileUpload(file, item);
        }
    }

    /**
     * Counts items whose status equals "yes" in any case; items with null status count as
     * failures. With 5 items and 3 successes the message reads "3 upload success, 2 upload fail".
     */
    private static void finishQueue(FileQueueProgress file) {
        int count = file.items.size();
        int success = 0;
        for (UploadItem uploadItem : file.items) {
            if ("yes".equalsIgnoreCase(uploadItem.status)) {
                success++;
            }
        }
        if (success == count) {
            file.status = "YES";
        } else {
            file.status = "NO";
            file.message = success + " upload success, " + (count - success) + " upload fail";
        }
    }
}
