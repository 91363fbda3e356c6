/*
 * Wraps a path as a File when constructed, and verify() opens it as a zip and drains every entry's
 * stream into a throwaway 8 KB buffer. verify() returns true only if no exception occurred and the
 * archive has at least one entry, so an empty zip fails. Failures are logged with the file, and
 * the archive is closed in every case.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 校验下载的压缩包：能作为 zip 打开，且每个条目都能完整读出（读取时校验 CRC）
 */
public class ZipVerify {

    private final File file;

    public ZipVerify(String zipPath) {
        file = new File(zipPath);
    }

    public File getFile() {
        return file;
    }

    public boolean verify() {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            byte[] buf = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                InputStream in = zip.getInputStream(entries.nextElement());
                while (in.read(buf) != -1) {
                }
                in.close();
            }
            return zip.size() > 0;
        } catch (Exception e) {
            com.ralreno.core.util.Log.e(AppConstants.LOG_TAG, "压缩包校验失败: " + file, e);
            return false;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
