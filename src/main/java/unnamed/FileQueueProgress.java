package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one upload queue: its items, the bytes to send and sent so far, and the queue's status ("YES"/"NO") and
 * message, which FileUploader sets after the last item.
 */
public class FileQueueProgress {
    public List<UploadItem> items = new ArrayList<UploadItem>();
    public long totalBytes;
    public long uploadedBytes;
    public String status;
    public String message;
}
