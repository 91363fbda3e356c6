package unnamed;

/**
 * State of one download (FileDownloader2): from url into filePath in dirPath, the bytes so far and in all, and at
 * the end isSuccess ("YES"/"NO") with the error and its code.
 */
public class DownloadResult {
    public String url;
    public String dirPath;
    public String filePath;
    public String isSuccess;
    public String error;
    public String code;
    public long downloadLength;
    public long totalLength;
}
