package com.ralreno.oncon.api.core.util.fastdfs;

import android.content.Context;

/**
 * Makes the file-server client for a way of reaching it.
 */
public class FastdfsFactory {

    public enum NetworkType {
        HTTP
    }

    public static Fastdfs create(Context context, NetworkType type) {
        return new FastdfsHttp();
    }
}
