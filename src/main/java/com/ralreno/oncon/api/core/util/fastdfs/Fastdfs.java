package com.ralreno.oncon.api.core.util.fastdfs;

/**
 * The file server: upload a file and get its id, download an id to a file, delete an id. The int results are 0 on
 * success.
 */
public abstract class Fastdfs {

    public abstract String uploadFile(String uploadFile);

    public abstract int downloadFile(String fileId, String saveFile);

    public abstract int deleteFile(String fileID);
}
