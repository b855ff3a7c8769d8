/*
 * Callbacks for a floating view's layout that receive tab and bar heights, or the screen widths
 * when a touch is released.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

import android.view.View;

public interface OnFloatingLayoutChangeListener {
    void updateLayoutParams(View view, int tabHight, int barHight);
    void onActionUp(View view, int halfScreenWidth, int screenWidth);
}
