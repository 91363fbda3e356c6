package unnamed;

import java.io.File;

/**
 * A download described by a DownloadResult, through FileDownloader (resumed where an earlier one stopped): tells
 * the progress, then the result with isSuccess set. start() runs on the calling thread.
 */
public class FileDownloader2 {

    public interface DownloadListener {
        void onDownload(long downloaded, long total);

        void onDownloadFinish(DownloadResult result);
    }

    private final DownloadResult result;
    private final DownloadListener listener;

    public FileDownloader2(DownloadResult result, DownloadListener listener) {
        this.result = result;
        this.listener = listener;
    }

    /** the file name a url's file is kept under: its last path part without the query */
    public static String fileNameFromUrl(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void start() {
        final FileDownloader downloader = new FileDownloader();
        downloader.url = result.url;
        downloader.filePath = result.filePath;
        downloader.listener = new FileDownloader.DownloadListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onProgress(long totalBytes, long downloadedBytes) {
                listener.onDownload(downloadedBytes, totalBytes);
            }

            @Override
            public void onComplete() {
            }
        };
        boolean ok = downloader.download();
        result.downloadLength = downloader.downloadedBytes;
        result.totalLength = Math.max(downloader.totalBytes, downloader.downloadedBytes);
        result.isSuccess = ok ? "YES" : "NO";
        if (!ok) {
            result.error = "download failed";
            // FileDownloader's size look-up: -2 the server answered an error, -1 no size
            result.code = String.valueOf(downloader.totalBytes);
            File file = new File(result.filePath);
            if (file.length() == 0) {
                file.delete();
            }
        }
        listener.onDownloadFinish(result);
    }
}
