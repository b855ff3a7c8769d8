/*
 * Asks the media scanner to index one saved file, with null MIME types so the type is inferred,
 * and no completion callback.
 */
package com.c3733.sdk.gamescript.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class SystemTool {

    /**
     * 通知媒体库扫描新保存的文件
     */
    public static void refreshMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
