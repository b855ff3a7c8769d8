/*
 * Cuts the region given by a Rect out of a bitmap into a new bitmap, using the rect's left, top,
 * width and height as the source area.
 */
package com.c3733.sdk.gamescript.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapUtil {

    /**
     * 根据Rect 裁剪bitmap
     */
    public static Bitmap cropBitmap(Bitmap mBitmap, Rect mRect, String filePath) {

        return Bitmap.createBitmap(mBitmap,
                mRect.left,
                mRect.top,
                mRect.width(),
                mRect.height());
    }
}
