/*
 * Wraps one view as its own window. The first updateLayoutParams adds it to the window manager,
 * later calls update its params, and dismissFloat removes it. setWindowManager must be called
 * before any of these, or they throw.
 */
package com.c3733.sdk.gamescript.ui;

import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗基类：把内容视图作为窗口加入WindowManager
 */
public class BaseFloating<T extends View> {
    protected T mContentView;
    protected WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Tracks whether the view is in the window manager, so a second dismissFloat does nothing and
     * showing again adds rather than updates.
     */
    private boolean isAdded = false;

    public BaseFloating(T contentView) {
        mContentView = contentView;
        // An application window that never takes focus, so key input stays with the game, using an
        // alpha-capable pixel format.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
    }

    public void initView() {
    }

    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public T getContentView() {
        return mContentView;
    }

    /**
     * 未显示时加入窗口，已显示时更新窗口参数
     */
    public void updateLayoutParams() {
        if (isAdded) {
            mWindowManager.updateViewLayout(mContentView, mLayoutParams);
        } else {
            mWindowManager.addView(mContentView, mLayoutParams);
            isAdded = true;
        }
    }

    /**
     * Moves the window to (x, y), then adds or updates it.
     */
    public void updateLayoutParams(View view, int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        updateLayoutParams();
    }

    public void dismissFloat() {
        if (isAdded) {
            mWindowManager.removeView(mContentView);
            isAdded = false;
        }
    }
}
