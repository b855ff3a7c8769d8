/*
 * Single callback that receives a copied Bitmap when a pixel copy succeeds.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

import android.graphics.Bitmap;

public interface PixCopyResult {
    void onSuccessCallback(Bitmap bitmap);
}
