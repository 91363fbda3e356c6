/*
 * Downloads a URL into a local file, resuming from the file's current length with a Range header
 * and restarting from zero when the server does not answer 206. Callers set filePath, url and
 * optionally listener and bufferSize, then call download or downloadByKey. Both copy the body into
 * the file chunk by chunk, report progress at most every 2 s, and stop when cancelled is set from
 * another thread. The total size comes from getContentLenght, which makes a separate request;
 * downloadByKey first looks it up in the application's fileSizeStore by attachment id and saves it
 * back there.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public String filePath;
    public String url;
    /**
     * Checked once before each read, so a cancel takes effect between chunks; volatile so that a
     * set from another thread is seen by the loop.
     */
    public volatile boolean cancelled = false;
    public int bufferSize = 1024;      // 每次读取数据的多少 单位为字节
    public long downloadedBytes = 0;       // 已下载的数据量 单位为字节
    public long totalBytes = 0;            // 需要下载的总数据 单位为字节
    public DownloadListener listener;

    /**
     * download resets this to 0, so the first loop pass reports progress at once; downloadByKey
     * sets it to the current time, so its first report comes after 2 s.
     */
    public long lastProgressTime;

    /**
     * Resumes into filePath from its current length: the size is probed with its own request
     * first, then the body is fetched starting at the bytes already stored.
     */
    public boolean download() {
        File file = new File(filePath);
        RandomAccessFile out = null;
        InputStream in = null;
        HttpURLConnection urlconn = null;
        try {
            URL urlA = new URL(url);
            // A failed probe leaves -1 or -2 here; no file length can equal that, so the download
            // goes ahead.
            totalBytes = getContentLenght(url);    //获取文件的数据量
            urlconn = (HttpURLConnection) urlA.openConnection();
            // The empty file is created here only when the parent folder was missing; otherwise
            // the RandomAccessFile below creates it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            // Example: a total of 5000 and a 5000-byte file already on disk gives onComplete and
            // true without reading the body.
            if (file.exists() && file.length() == totalBytes) {
                if (listener != null) {
                    listener.onComplete();
                }
                return true;
            }

            out = new RandomAccessFile(filePath, "rw");     //以读写方式打开文件保存
            downloadedBytes = file.length();    //获取文件的已下载数据量
            out.seek(downloadedBytes);              //将文件读写位置移动到已下载数据的末尾，继续执行下载(断点续传)
            urlconn.setRequestProperty("Accept-Language", BaseActivity.getLang());
            // Sent even when nothing is stored, as bytes=0-; with 1200 bytes stored it reads
            // bytes=1200- and writing starts at offset 1200.
            urlconn.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");   //告知服务器下载内容的范围
            in = urlconn.getInputStream();
            // A server that ignores the range answers with the whole file; truncating and
            // rewinding keeps that body from being appended after the partial data.
            if (downloadedBytes > 0 && urlconn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                out.setLength(0);
                out.seek(0);
                downloadedBytes = 0;
            }
            byte[] bt = new byte[bufferSize];  //缓冲数组
            int len = 0;
            lastProgressTime = 0;
            while (true) {
                // A cancel returns false without any listener call; finally still closes the file
                // and the connection.
                if (cancelled) {
                    return false;   //下载被取消
                }
                // 数据传输每过2s通知一次
                if ((System.currentTimeMillis() - lastProgressTime) >= 2000) {
                    if (listener != null) {
                        listener.onProgress(totalBytes, downloadedBytes);
                    }
                    lastProgressTime = System.currentTimeMillis();
                }
                len = in.read(bt);
                // End of stream counts as success: onComplete fires and the loop exits to return
                // true.
                if (len < 0) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
                }
                try {
                    out.write(bt, 0, len);      //像文件里写入读到的缓冲数组
                    downloadedBytes += len;     //统计已传到文件里的数据量
                } catch (Exception ex) {
                    Log.logException(AppConstants.dd, ex.getMessage(), ex);
                    // Rethrown so the outer catch reports onError and returns false.
                    throw ex;
                }
            }
            return true;   //下载完成
        } catch (Exception e) {
            Log.logException(AppConstants.dd, e.getMessage(), e);

            if (listener != null) {
                listener.onError();
            }
            return false;  //下载失败
        } finally {
            // Each resource is closed in its own try so one failure does not stop the others; the
            // input stream is closed only when a connection exists.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlconn != null) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    urlconn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件总的数据量 单位为字节
     *
     * @param url 文件url
     * @return 文件总数据量, 若返回为-1 则表明获取失败, 返回-2 则表明服务器返回错误码
     */
    private long getContentLenght(String url) {
        // Opens its own connection and scans the response headers for Content-Length, ignoring
        // case. Returns -2 for a status of 400 or above, and -1 when the header is missing or any
        // exception occurs, such as a malformed URL or an unreachable host.
        HttpURLConnection con = null;
        long len = -1;
        try {
            URL sizeUrl = new URL(url);
            con = (HttpURLConnection) sizeUrl.openConnection();
            con.setRequestProperty("User-Agent", "Internet Explorer");
            final int responseCode = con.getResponseCode();
            if (responseCode >= 400) {
                System.err.println("Error Code : " + responseCode);
                return -2;
            }
            String key = null;
            // Starts at 1 because index 0 holds the status line, which has no key.
            for (int j = 1; ; j++) {
                key = con.getHeaderFieldKey(j);
                if (key == null) {
                    break;
                }
                if (key.equalsIgnoreCase("Content-Length")) {
                    // A value that is not a number throws NumberFormatException, which is
                    // caught, so -1 is returned.
                    len = Long.parseLong(con.getHeaderField(key));
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                try {
                    // For an error status getInputStream throws; that is caught and printed, and
                    // disconnect still runs.
                    con.getInputStream().close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    con.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return len;
    }

    /**
     * 根据附件ID下载以资源件
     *
     * @param attachId 附件id
     */
    public boolean downloadByKey(String attachId) {
        // Like download, but the size comes from a store keyed by attachId and is probed only when
        // the stored value is 0; it also uses a 5 s connect timeout and sends the range only for a
        // partly stored file.
        File file = new File(filePath);
        totalBytes = MyApplication.getInstance().fileSizeStore.getFileSize(attachId);
        RandomAccessFile out = null;
        InputStream in = null;
        HttpURLConnection urlconn = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    file.createNewFile();
                }
            }

            downloadedBytes = file.length();    //获取文件的已下载数据量
            URL urlA = new URL(url);
            urlconn = (HttpURLConnection) urlA.openConnection();
            urlconn.setRequestProperty("Accept-Language", BaseActivity.getLang());
            urlconn.setConnectTimeout(5 * 1000);
            urlconn.setRequestMethod("GET");

            if (totalBytes == 0) {
                totalBytes = getContentLenght(url);    //获取文件的总数据量
            }

            // Zero or below means the size is unknown, e.g. a probe result of -1 or -2, so the
            // download is refused with onError.
            if (totalBytes <= 0) {
                if (listener != null) {
                    listener.onError();
                }
                return false;
            }

            // Saved on every call that gets this far, so a probed size is reused next time for the
            // same id.
            MyApplication.getInstance().fileSizeStore.saveFileSize(attachId, totalBytes);

            // A file of exactly totalBytes is reported complete without opening the input stream.
            if (downloadedBytes == totalBytes) {
                if (listener != null) {
                    listener.onComplete();
                }
                return true;
            }

            out = new RandomAccessFile(filePath, "rw");     //以读写方式打开文件保存
            out.seek(downloadedBytes);    //跳转至已下载数据的末尾
            // 若已下载过 则告知服务器下载范围
            if (downloadedBytes > 0) {
                urlconn.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");
            }
            in = urlconn.getInputStream();
            if (downloadedBytes > 0 && urlconn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                out.setLength(0);
                out.seek(0);
                downloadedBytes = 0;
            }
            byte[] bt = new byte[bufferSize];  //缓冲数组
            int len = 0;

            lastProgressTime = System.currentTimeMillis();
            while (true) {
                if (cancelled) {
                    return false;   //下载被取消
                }
                // 数据传输每过2s通知一次
                if ((System.currentTimeMillis() - lastProgressTime) >= 2000) {
                    if (listener != null) {
                        listener.onProgress(totalBytes, downloadedBytes);
                    }
                    lastProgressTime = System.currentTimeMillis();
                }
                len = in.read(bt);
                if (len < 0) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
                }
                try {
                    out.write(bt, 0, len);      //像文件里写入读到的缓冲数组
                    downloadedBytes += len;     //统计已传到文件里的数据量
                } catch (Exception ex) {
                    Log.logException(AppConstants.dd, ex.getMessage(), ex);
                    throw ex;
                }
            }
            return true;   //下载完成
        } catch (Exception e) {
            Log.logException(AppConstants.dd, e.getMessage(), e);

            if (listener != null) {
                listener.onError();
            }
            return false;  //下载失败
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlconn != null) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    urlconn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called on the thread that runs the download; onProgress receives the total first and the
     * bytes written so far second.
     */
    public interface DownloadListener {
        void onError();

        void onProgress(long totalBytes, long downloadedBytes);

        void onComplete();
    }
}
