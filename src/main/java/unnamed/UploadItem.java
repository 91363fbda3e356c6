/*
 * Holds one file's upload state: path, URL, params, byte counts, YES/NO status, message and
 * result.
 */
package unnamed;

public class UploadItem {
    public String filePath;
    public String status;
    public String remark;
    public Object result;
    public String message;
    public JsonMap params;
    public JsonMap extras;
    public String uploadUrl;
    public long totalBytes;
    public long uploadedBytes;
}
