/*
 * Saves bitmaps as JPEG into an opencv folder under the app's external files directory, and
 * captures the activity's window into a new bitmap with PixelCopy. A successful capture is handed
 * to a PixCopyResult callback on the given handler. Older platform levels get a null callback
 * straight away, and a failed copy gets no callback at all.
 */
package com.c3733.sdk.gamescript.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.c3733.sdk.gamescript.ui.interfaces.PixCopyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private static final String TAG = "GameScriptController";

    /**
     * 保存图片
     * @param bitmap 图片
     */
    public static void saveBitmap(Context context, Bitmap bitmap,String name) {
        // getExternalFilesDir("") gives the app's own external files root, and /opencv is appended
        // as text.
        String savePath = context.getExternalFilesDir("") + "/opencv";

        // 保存到应用外部存储目录的opencv文件夹下
        File filePath = new File(savePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        File file = new File(filePath, name);
        // The name works as a key: if a file with that name already exists, it is kept and the new
        // bitmap is not written.
        if (file.exists()) {
            return;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. Write failures are printed and not
            // rethrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Log.d("TemplateMatching", "Image saved to " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过PixelCopy截屏，低于sdk 24 时回调null. So does sdk 24 or 25 when the focused view is not a
     * SurfaceView, since window copies need sdk 26.
     */
    public static void getScreenshotByPixelCopy(Activity activity, PixCopyResult pixCopyResult, Handler handler) {
        Window window = activity.getWindow();
        final View view = window.getDecorView();
        // 创建一个空白的bitmap
        int width = view.getWidth();
        int height = view.getHeight();

        final Bitmap mScreenBitmap = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // When the focused view is a SurfaceView, only its surface is copied, which needs API
            // 24.
            if (window.getCurrentFocus() instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) window.getCurrentFocus();
                //        使用 PixelCopy（） 方法请求 SurfaceView 向 Bitmap 填充数据
                PixelCopy.request(surfaceView, mScreenBitmap,
                        new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int copyResult) {
                                //复制完成，就可以使用生成的bitmap了
                                if (copyResult == PixelCopy.SUCCESS) {
                                        pixCopyResult.onSuccessCallback(mScreenBitmap);
                                        LogUtil.printLog("SurfaceView --- SUCCESS ");
                                } else {
                                        LogUtil.printLog("SurfaceView --- FAILED");
                                }
                            }
                        }, handler
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Copying the whole window needs API 26, so API 24 and 25 without a focused
                // SurfaceView fall through to the null callback.
                PixelCopy.request(activity.getWindow(), mScreenBitmap,
                        new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int copyResult) {
                                //复制完成，就可以使用生成的bitmap了
                                if (copyResult == PixelCopy.SUCCESS) {
                                        pixCopyResult.onSuccessCallback(mScreenBitmap);
                                        LogUtil.printLog("window --- SUCCESS");
                                } else {
                                        LogUtil.printLog("window --- FAILED");
                                }
                            }
                        }, handler);
            } else {
                // The null result is delivered at once on the calling thread, not through the
                // handler.
                pixCopyResult.onSuccessCallback(null);
            }
        } else {
            pixCopyResult.onSuccessCallback(null);
        }
    }
}
