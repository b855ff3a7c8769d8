/*
 * Shows one draggable floating icon as an application-level window over the activity and keeps it
 * placed as the user drags it or the screen changes. init stores the activity and calls
 * createView. createView measures the screen, builds the icon and its layout params once, and adds
 * the icon to the WindowManager. The controller registers itself as the icon's listener: onMove
 * writes drag coordinates into the shared toolParams, and onScreenChanged resets them from
 * SDKConfig. destroyView detaches the icon and clears the window state, so a later createView
 * rebuilds it.
 */
package com.c3733.sdk.gamescript.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.GameScriptInitHelper;
import com.c3733.sdk.gamescript.ui.FloatIconTools;
import com.c3733.sdk.gamescript.ui.interfaces.FloatInterface;
import com.c3733.sdk.gamescript.ui.interfaces.OnFloatViewListener;

@SuppressLint("InlinedApi")
public class FloatController implements FloatInterface, OnFloatViewListener {
    /**
     * Created lazily by getDefault with double-checked locking; volatile makes the finished object
     * visible to other threads.
     */
    public static volatile FloatController controller;

    public static FloatController getDefault() {
        if (controller == null) {
            synchronized (FloatController.class) {
                if (controller == null) {
                    controller = new FloatController();
                }
            }
        }
        return controller;
    }

    private Activity mActivity;
    private WindowManager wm;

    private FloatIconTools floatTools;
    private WindowManager.LayoutParams toolParams, removeParams;

    private ValueAnimator anim;

    /**
     * floatToolsSize caches the icon size so onScreenChanged can ask SDKConfig for a new position
     * without touching the view.
     */
    private int screenWidth, screenHeight, floatToolsSize;

    public void init(Activity activity) {
        mActivity = activity;
        createView();
    }

    public void showToolFloat() {
        if (floatTools != null) {
            floatTools.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolFloat() {
        if (floatTools != null) {
            floatTools.setVisibility(View.GONE);
        }
    }

    @Override
    public void createView() {
        // Runs before the position lookup so that isPortrait matches the current screen.
        resetScreenInfo();
        if (wm == null) wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The icon and both param sets are built only once; after destroyView nulls them, the next
        // call builds fresh ones.
        if (floatTools == null) {
            floatTools = new FloatIconTools(mActivity);
            floatTools.setOnFloatViewListener(this);
            floatToolsSize = floatTools.getSize();
            if (toolParams == null) {
                toolParams = new WindowManager.LayoutParams(floatTools.getSize(), floatTools.getSize(), WindowManager.LayoutParams.TYPE_APPLICATION
                        , WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
                // TOP|LEFT gravity makes x and y plain offsets from the top-left corner, which is
                // what onMove writes into them.
                toolParams.gravity = Gravity.TOP | Gravity.LEFT;
                int[] position = SDKConfig.getSpeedFloatPosition(isPortrait, floatToolsSize);
                toolParams.x = position[0];
                toolParams.y = position[1];
            }
            if (removeParams == null) {
                removeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION
                        , WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
                removeParams.gravity = Gravity.BOTTOM;

            }


        }
        try {
            // load() always returns true, so the icon is added whenever this line is reached; any
            // addView failure, such as the icon already being attached, is printed and swallowed.
            if (GameScriptMagic.getInstance().load()) {
                wm.addView(floatTools, toolParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyView() {
        if (wm != null && floatTools != null) {
            try {
                wm.removeView(floatTools);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
        // Nulling these makes the next createView fetch the window manager and rebuild the icon;
        // mActivity is kept, so createView can run again without init.
        wm = null;
        floatTools = null;
        removeParams = null;
        toolParams = null;
        System.gc();
    }

    @Override
    public void showView() {
        // Also requires toolParams, so this does nothing before createView or after destroyView.
        if (floatTools != null && toolParams != null) {
            floatTools.setVisibility(View.VISIBLE);
            floatTools.hide();
        }
    }

    @Override
    public void hideView() {
        if (floatTools != null) {
            floatTools.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchStart(View v) {
    }

    @Override
    public void onMove(View v, int x, int y) {
        // The identity check ignores other views; after destroyView floatTools is null, so late
        // events from the old icon fall through without touching the cleared params.
        if (v == floatTools) {
            toolParams.x = x;
            toolParams.y = y;
            wm.updateViewLayout(floatTools, toolParams);
        }
    }

    @Override
    public void onStopMove(View v) {
        // Refreshes isPortrait once a drag ends, so the next screen-change placement uses current
        // dimensions.
        resetScreenInfo();
    }

    @Override
    public void onFocus(View v) {
    }

    @Override
    public void onTouchEnd(View v) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onOffsetChanged(View v, int x, int y) {
    }

    @Override
    public void onScreenChanged(final View v) {
        // Deferred through the view's message queue rather than run inline; the null checks inside
        // cover destroyView running before the queued task.
        v.post(new Runnable() {
            @Override
            public void run() {
                resetScreenInfo();
                if (v == floatTools) {
                    if (toolParams != null && floatTools != null) {
                        int[] newPosition = SDKConfig.getSpeedFloatPosition(isPortrait, floatToolsSize);
                        toolParams.x = newPosition[0];
                        toolParams.y = newPosition[1];
                        wm.updateViewLayout(floatTools, toolParams);
                        floatTools.hide();
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(View v, boolean hasWindowFocus) {
    }

    private boolean isPortrait;

    /**
     * Reads the size through the activity held by GameScriptInitHelper, not mActivity, and falls
     * back to ScreenUtil's own values when both come back 0. A square screen counts as landscape:
     * 1080x2340 gives portrait, while 2340x1080 and 1080x1080 do not.
     */
    private void resetScreenInfo() {
        screenWidth = ScreenUtil.getScreenWidth(GameScriptInitHelper.getDefault().getActivity());
        screenHeight = ScreenUtil.getScreenHeight(GameScriptInitHelper.getDefault().getActivity());
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ScreenUtil.screenWidth();
            screenHeight = ScreenUtil.screenHeight();
        }
        isPortrait = screenWidth < screenHeight;
    }
}
