package unnamed;

/**
 * 下载进度回调：onStart 给出文件总大小；onProgress 的 mode 为 0 时 size 是新增的字节数，1 时是已下载的总字节数，
 * 2 表示下载失败
 */
public interface DownloadListener {

    void onStart(int maxSize);

    void onProgress(int size, int mode);
}
