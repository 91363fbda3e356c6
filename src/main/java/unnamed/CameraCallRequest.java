package unnamed;

import java.io.Serializable;

/**
 * What a caller asks of the camera screen (CameraIMActivity): photo, video or both (257 / 258 / 259), the
 * watermark switches (logo, time, position), who is asking (a JavaScript page, the friend circle) and whether a
 * recorded video is uploaded.
 */
public class CameraCallRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 257 photo only, 258 video only, 259 both */
    public int type = 259;

    public boolean isJs;

    public boolean willUpload = true;

    public boolean isFC;

    public String fromViewName;

    public boolean showWatermark;

    public boolean showTime;

    public boolean showPosition;

    /** a page's picture source: "1" the album, "2" the camera, else the album with a camera button */
    public String source;

    /** "0": the picture is scaled down to the screen, else it is kept at full size */
    public String rate;

    /** the camera screen offers the album too */
    public boolean showAlbum;

    /** whether a video may be picked, and how many items */
    public boolean allowVideo;
    public String selectCount;
}
