/*
 * Extracts every entry of a zip archive under a destination directory, walking the entries in
 * archive order and copying each file through one shared 8 KB buffer. An entry whose canonical
 * path falls outside the destination stops the run with false, and files already written stay in
 * place. Any exception is logged and also yields false, and the archive is closed in every case.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 到目录，保持包内的目录结构
 */
public class ZipUtil {

    public static boolean unzip(String zipPath, String destDir) {
        ZipFile zip = null;
        try {
            File dest = new File(destDir);
            // The trailing separator keeps the prefix check strict: destination /d/out must not
            // accept /d/outside/x, which a bare prefix would.
            String destPath = dest.getCanonicalPath() + File.separator;
            zip = new ZipFile(zipPath);
            byte[] buf = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // An entry named ../x under /d resolves to /x, which does not start with /d/, so
                // extraction stops here.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created for every file entry because the loop does not rely
                // on directory entries coming first.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "解压失败: " + zipPath, e);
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
