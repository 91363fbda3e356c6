/*
 * Robolectric tests of file upload, download and deletion against the test backend, through the
 * file-store client, the upload queue and the resumable downloader. Before each test, the API
 * points at that backend, an ApiRequester is built for its context, and the application cache
 * directory becomes the working folder. Test files hold pseudo-random bytes seeded by their size,
 * and each test compares the bytes read back with the bytes written.
 */
package com.ralreno.oncon;

import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import backend.BackendServer;
import unnamed.ApiRequester;
import unnamed.ApiUrls;
import unnamed.FileDownloader;
import unnamed.FileQueueProgress;
import unnamed.FileUploader;
import unnamed.UploadItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private File dir;

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        // the app has made an ApiRequester (login) before it uploads; buildUploadUrl reads its context
        new ApiRequester(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /**
     * Seeding Random with size makes files of equal size identical in every run, and a file of the
     * same name is overwritten.
     */
    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void uploadReadBackThenDeleted() throws Exception {
        File f = file("photo.jpg", 3000);
        FastdfsHttp fastdfs = new FastdfsHttp();
        String id = fastdfs.uploadFile(f.getPath());
        assertTrue(id, id.startsWith("group1/M00/") && id.endsWith(".jpg"));

        File back = new File(dir, "back/photo.jpg");
        // For both download and delete, 0 means success and -1 failure, and the test does not
        // create the back folder beforehand.
        assertEquals(0, fastdfs.downloadFile(id, back.getPath()));
        assertArrayEquals(bytes(f), bytes(back));

        assertEquals(0, fastdfs.deleteFile(id));
        // Once deleted, the id can be neither downloaded nor deleted again.
        assertEquals(-1, fastdfs.downloadFile(id, new File(dir, "gone.jpg").getPath()));
        assertEquals(-1, fastdfs.deleteFile(id));
    }

    @Test
    public void queueReportsProgressAndTheDecryptedReply() throws Exception {
        File f = file("doc.pdf", 120000);
        FileQueueProgress queue = new FileQueueProgress();
        // An item already marked NO, pointing at a file that does not exist, sits ahead of the
        // real one. It is reported once, as -1, and counted as a failure.
        UploadItem refused = new UploadItem();
        refused.filePath = new File(dir, "missing.pdf").getPath();
        refused.status = "NO";
        UploadItem item = new UploadItem();
        item.filePath = f.getPath();
        queue.items.add(refused);
        queue.items.add(item);
        final List<Long> progress = new ArrayList<Long>();
        // The callback records the real item's uploaded bytes, and -1 for any other item.
        new FileUploader().uploadAll(queue, (q, i) -> progress.add(i == item ? i.uploadedBytes : -1));

        // The 120000 bytes go up in 51200-byte steps: 51200, then 102400, then the last 17600
        // reach 120000, which is reported once more on completion.
        assertEquals(Arrays.asList(-1L, 51200L, 102400L, 120000L, 120000L), progress);
        assertEquals(120000, queue.uploadedBytes);
        assertEquals("YES", item.status);
        // The reply saved on the item is already decrypted JSON text, with status "0" and the
        // fileId used below to read the file back.
        JSONObject reply = new JSONObject((String) item.result);
        assertEquals("0", reply.getString("status"));
        // One failed item makes the whole queue NO, even though the other item succeeded.
        assertEquals("NO", queue.status);
        assertEquals("1 upload success, 1 upload fail", queue.message);

        File back = new File(dir, "doc-back.pdf");
        assertEquals(0, new FastdfsHttp().downloadFile(reply.getString("fileId"), back.getPath()));
        assertArrayEquals(bytes(f), bytes(back));
    }

    @Test
    public void downloaderResumesAndRemembersTheSize() throws Exception {
        File f = file("video.mp4", 5000);
        String id = new FastdfsHttp().uploadFile(f.getPath());
        File part = new File(dir, "dl/video.mp4");
        part.getParentFile().mkdirs();
        // A partial file holding the first 1200 bytes sits where the download writes, so the
        // downloader has a part to resume from.
        Files.write(part.toPath(), Arrays.copyOf(bytes(f), 1200));

        final List<String> events = new ArrayList<String>();
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            public void onError() { events.add("error"); }
            public void onProgress(long total, long done) { events.add("progress " + done + "/" + total); }
            public void onComplete() { events.add("complete"); }
        };
        FileDownloader d = new FileDownloader();
        d.filePath = part.getPath();
        d.url = ApiRequester.buildDownloadUrl(id);
        d.listener = listener;
        // downloadByKey completes before returning here, reports only complete, with no progress
        // or error event, and leaves the full 5000 bytes.
        assertTrue(d.downloadByKey(id));
        assertEquals(Arrays.asList("complete"), events);
        assertArrayEquals(bytes(f), bytes(part));
        // The full size is remembered under the file id in the application's size store.
        assertEquals(5000, MyApplication.getInstance().fileSizeStore.getFileSize(id));

        // complete already: download() only compares the sizes
        events.clear();
        FileDownloader again = new FileDownloader();
        again.filePath = part.getPath();
        again.url = ApiRequester.buildDownloadUrl(id);
        again.listener = listener;
        // download() on the complete file also returns true and again reports only complete.
        assertTrue(again.download());
        assertEquals(Arrays.asList("complete"), events);
    }
}
