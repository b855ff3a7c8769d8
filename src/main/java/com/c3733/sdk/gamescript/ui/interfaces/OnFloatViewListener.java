/*
 * Touch and window callbacks for a floating view: touch start and end, clicks, moves and offsets
 * with coordinates, stopping a move, focus changes and screen changes.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

import android.view.View;

/**
 * <p>描述：悬浮窗touch监听</p>
 */
public interface OnFloatViewListener {
    void onTouchStart(View view);
    void onTouchEnd(View view);
    void onClick(View view);
    void onMove(View view, int x, int y);
    void onStopMove(View view);
    void onFocus(View view);
    void onOffsetChanged(View view, int x, int y);
    void onWindowFocusChanged(View view, boolean hasWindowFocus);
    void onScreenChanged(View view);
}
