/*
 * Downloads a file over HTTP on the calling thread into a FileCache file keyed by the URL, then
 * moves it into dir. When part of the file is already cached, it resumes from the cached length
 * with a Range request. Calling setFinished(true) from another thread stops the read loop and
 * leaves the partial file for the next call. Progress is reported one read behind, so the listener
 * hears about the last chunk only after the file is in place.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用安装包下载（在调用线程上执行）：先写入 FileCache 的临时文件，暂停后再次下载时续传；下载完成后移到目录 dir 下，
 * 名称取地址的文件名，autoUnzip 时为 "<不含扩展名的文件名>_temp"（后台更新，打开时再替换并解压）。
 * 文件就位后才报告最后一段进度，所以收到完成的回调时文件已可使用。
 */
public class AppDownloader {

    private final FileCache fileCache;

    /** 置为 true 时正在进行的下载停止（暂停） */
    private volatile boolean finished;

    public AppDownloader(Context context) {
        fileCache = new FileCache(context);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * @return 下载完成时为 true，被暂停时为 false
     * @throws IOException 连接或读写失败
     */
    public boolean download(String url, File dir, DownloadListener listener, boolean autoUnzip) throws IOException {
        // Cleared on each call, so a stop that is set before download starts has no effect.
        finished = false;
        File temp = fileCache.getFile(url);
        long done = temp.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        if (done > 0) {
            conn.setRequestProperty("Range", "bytes=" + done + "-");
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            // 416: the kept part is no part of the file (any more), the next download starts anew
            if (code == 416) {
                fileCache.remove(url);
            }
            throw new IOException("下载失败 " + code + ": " + url);
        }
        // A 200 means the server sent the whole file despite any Range header, so the count
        // restarts at zero and the cache file is overwritten instead of appended to.
        if (code == HttpURLConnection.HTTP_OK) {
            done = 0;
        }
        // This is -1 when the server gives no length. The total passed to onStart is the kept
        // bytes plus the remaining ones; for example, 4000 kept bytes and a 206 response of 6000
        // give onStart(10000), then onProgress(4000, 1).
        long length = conn.getContentLength();
        if (listener != null && length >= 0) {
            listener.onStart((int) (done + length));
            if (done > 0) {
                listener.onProgress((int) done, 1);
            }
        }
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(temp, done > 0);
        int held = 0;
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked after each read and before the chunk is written. Returning here leaves
                // the cache file holding what was already written, and finally still closes the
                // streams.
                if (finished) {
                    return false;
                }
                out.write(buf, 0, n);
                // Each pass reports the previous chunk's size rather than the one just written,
                // and only when the length is known.
                if (listener != null && held > 0 && length >= 0) {
                    listener.onProgress(held, 0);
                }
                held = n;
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        // For example, ".../pkg/app.zip" gives "app.zip", or "app_temp" with autoUnzip; a name
        // without a dot is kept whole.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (autoUnzip && name.lastIndexOf('.') > -1) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        File target = new File(dir, autoUnzip ? name + "_temp" : name);
        dir.mkdirs();
        // Any older file of the same name is removed first so the rename can take its place.
        target.delete();
        // renameTo can fail, for example across file systems; the bytes are then copied and the
        // cache file is deleted.
        if (!temp.renameTo(target)) {
            FileOutputStream copy = new FileOutputStream(target);
            try {
                copy.write(FileUtil.readBytes(temp.getPath()));
            } finally {
                copy.close();
            }
            temp.delete();
        }
        Log.d(AppConstants.LOG_TAG, "下载完成: " + target);
        if (listener != null) {
            if (length >= 0) {
                listener.onProgress(held, 0);
            } else {
                listener.onStart((int) target.length());
                listener.onProgress((int) target.length(), 1);
            }
        }
        return true;
    }
}
