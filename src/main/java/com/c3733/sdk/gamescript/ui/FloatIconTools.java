/*
 * Floating tool icon that reports taps, drags, screen changes and focus changes to its listener. A
 * press makes it opaque. A move counts as a drag only once the finger leaves the touch slop, and
 * each drag step reports the window position that keeps the pressed point under the finger. When a
 * drag ends, the position is saved with an orientation flag before onStopMove; a press that never
 * dragged counts as a click only on ACTION_UP. A listener must be set before any touch or
 * configuration change, or these calls throw.
 */
package com.c3733.sdk.gamescript.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.c3733.sdk.gamescript.GameScriptInitHelper;
import com.c3733.sdk.gamescript.ui.interfaces.OnFloatViewListener;
import com.c3733.sdk.gamescript.utils.DisplayUtils;
import com.c3733.sdk.gamescript.utils.ResourceUtil;
import com.c3733.sdk.gamescript.utils.SDKConfig;
import com.c3733.sdk.gamescript.utils.ScreenUtil;

/**
 * 悬浮工具图标：拖动、点击并保存拖动结束的位置
 */
public class FloatIconTools extends ImageView {
    private OnFloatViewListener mListener;
    private int mSize;
    private float mDownX, mDownY, mTouchX, mTouchY;
    private int mX, mY;
    private boolean isMoving = false;

    public FloatIconTools(Activity activity) {
        super(activity);
        mSize = DisplayUtils.getIns().dip2px(48);
        setImageBitmap(ResourceUtil.getBitmap("ic_float_tools"));
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnFloatViewListener(OnFloatViewListener listener) {
        mListener = listener;
    }

    public int getSize() {
        return mSize;
    }

    /**
     * 闲置状态：半透明
     */
    public void hide() {
        setAlpha(0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(1f);
                isMoving = false;
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mTouchX = event.getX();
                // The finger's offset inside the icon is subtracted later so the icon does not
                // jump. For example, touching at (10, 12) with raw (300, 400) puts the window at
                // (290, 388).
                mTouchY = event.getY();
                mListener.onTouchStart(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Below the slop the icon stays put. Once past it, isMoving stays true until the
                // next press, so later small moves still drag.
                if (!isMoving && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY)
                        < ScreenUtil.getScaledTouchSlop(getContext())) {
                    break;
                }
                isMoving = true;
                mX = (int) (event.getRawX() - mTouchX);
                mY = (int) (event.getRawY() - mTouchY);
                mListener.onMove(this, mX, mY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoving) {
                    // The flag is true whenever the screen is not landscape, so the saved position
                    // is tied to the current orientation.
                    SDKConfig.setSpeedFloatPosition(mX, mY, !GameScriptInitHelper.getDefault().getLanScape());
                    mListener.onStopMove(this);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mListener.onClick(this);
                }
                mListener.onTouchEnd(this);
                break;
        }
        // Returns true for every event so the icon keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mListener.onScreenChanged(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mListener.onWindowFocusChanged(this, hasWindowFocus);
    }
}
