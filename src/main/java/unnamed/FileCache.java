package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 下载缓存：每个下载地址在缓存目录下有一个临时文件，存放尚未下载完的内容（暂停后可续传）
 */
public class FileCache {

    private final File dir;

    public FileCache(Context context) {
        dir = new File(context.getCacheDir(), "download");
    }

    /** url 的临时文件 */
    public File getFile(String url) {
        dir.mkdirs();
        return new File(dir, DigestUtil.digest(url));
    }

    /** 丢弃 url 的临时文件 */
    public void remove(String url) {
        if (url != null) {
            new File(dir, DigestUtil.digest(url)).delete();
        }
    }
}
