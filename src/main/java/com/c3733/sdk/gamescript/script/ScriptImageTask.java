/*
 * Loads one template off the main thread. It opens params[0] as a URL, so file: URIs work too,
 * decodes it, and stores the bitmap in bmCache under params[1].
 */
package com.c3733.sdk.gamescript.script;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 后台加载模块截图，按模块名存入bmCache（参数：url, moduleName）
 */
public class ScriptImageTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        try (InputStream inputStream = new URL(params[0]).openConnection().getInputStream()) {
            Bitmap image = BitmapFactory.decodeStream(inputStream);
            // A stream that does not decode gives null and adds nothing. Exceptions are printed
            // and swallowed, so a failed load just leaves no cache entry.
            if (image != null) {
                ScriptControllerUtil.getDefault().bmCache.put(params[1], image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
