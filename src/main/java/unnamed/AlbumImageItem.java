package unnamed;

import java.io.Serializable;

/**
 * One picked or captured picture or video: its file, the video's thumbnail and length, and whether it is to be sent.
 */
public class AlbumImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imagePath;

    public String videoPath;

    public String thumbnailPath;

    /** the video's length in ms */
    public long duration;

    public boolean sendFlag;
}
