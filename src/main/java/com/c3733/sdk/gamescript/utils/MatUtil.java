/*
 * Writes OpenCV images to disk as JPEG files through a lazily created singleton, converting each
 * Mat to an Android Bitmap first.
 */
package com.c3733.sdk.gamescript.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * 图片数据处理类
 */
public class MatUtil {

    private static MatUtil instance;

    private MatUtil() {

    }

    public static MatUtil instance() {
        if (instance == null) {
            instance = new MatUtil();
        }

        return instance;
    }

    /**
     * 保存图片
     */
    public void saveImg(Mat srcImg) {

        saveImg(srcImg, null);
    }

    /**
     * 保存图片
     */
    public void saveImg(Mat srcImg, String strName) {
        if (strName == null) {
            // Without a name, the current time in milliseconds becomes the file name, so two saves
            // in the same millisecond overwrite each other.
            strName = String.valueOf(System.currentTimeMillis());
        }

        // Bitmap width is the Mat's column count and height its row count; matToBitmap needs the
        // two sizes to agree.
        Bitmap mBitmap = Bitmap.createBitmap(srcImg.cols(), srcImg.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(srcImg, mBitmap);

        try {
            File dirTemp = new File("/sdcard/Android/data/com.c3733.auoclickdemo/files/opencv/");
            // If the folder cannot be created, opening the stream below throws
            // FileNotFoundException, which is printed and ends the save.
            dirTemp.mkdirs();

            try (FileOutputStream out = new FileOutputStream("/sdcard/Android/data/com.c3733.auoclickdemo/files/opencv/" + strName + ".jpg")) {
                // Quality 100 is the highest JPEG setting; try-with-resources closes the stream
                // even if compress throws.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }
}
