package com.ralreno.oncon.api.core.util.fastdfs;

/**
 * One file to put on the file server: where it is and what it is (picture, video, scan).
 */
public class FastData {

    public static final int IMAGE_TYPE = 1;

    public static final int VODIO_TYPE = 2;

    public static final int SCAN_TYPE = 3;

    public String localfilePath;

    public int fileType;
}
