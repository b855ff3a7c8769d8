/*
 * Captures the activity's full physical display metrics once, when getIns first runs, and serves
 * dp and sp conversions, screen size and the visible-frame inset from them. It also maps a crop
 * rect given in a reference image's coordinates onto a screenshot's pixels. adjustCropRect2 then
 * widens the result by a margin that depends on orientation. The metrics are never refreshed after
 * construction.
 */
package com.c3733.sdk.gamescript.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.GameScriptInitHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DisplayUtils {

    private static final String TAG = "GameScriptController";

    /**
     * Volatile so the double-checked locking in getIns publishes a fully built instance.
     */
    private static volatile DisplayUtils mIns = null;

    private DisplayMetrics displayMetrics = null;

    private float density = 1.0f;

    private float scaledDensity = 1.0f;

    /**
     * Caches dip2px results keyed by the boxed float value, and entries are never removed.
     */
    private ConcurrentMap<Object, Integer> mDisMap = new ConcurrentHashMap<>();

    public DisplayUtils(Activity activity) {
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)
                activity.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes the system bar areas, so widthPixels and heightPixels cover the
        // whole display.
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        density = displayMetrics.density;
        scaledDensity = displayMetrics.scaledDensity;
    }

    public static DisplayUtils getIns() {
        if (mIns == null) {
            synchronized (DisplayUtils.class) {
                if (mIns == null) {
                    // The first call needs GameScriptInitHelper to hold an activity already.
                    mIns = new DisplayUtils(GameScriptInitHelper.getDefault().getActivity());
                }
            }
        }
        return mIns;
    }

    public final DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /**
     * Adding 0.5 rounds positive results to the nearest pixel. With density 2.75, 10 dp gives 27.5
     * + 0.5 = 28.
     */
    public int dip2px(float dpValue) {
        Integer cachedPx = mDisMap.get(dpValue);
        if (cachedPx != null)
            return cachedPx;
        int value = (int) (dpValue * density + 0.5f);
        mDisMap.put(dpValue, value);
        return value;
    }

    public float sp2px(float spValue) {
        // Not rounded, unlike dip2px.
        return spValue * scaledDensity;
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public int getDensityDpi() {
        return displayMetrics == null ? -1 : displayMetrics.densityDpi;
    }

    /**
     * Returns the visible frame's left in landscape, as reported by GameScriptInitHelper, and its
     * top otherwise, which is the size of the bar above or beside the app window.
     */
    public int phoneStatuHeight() {
        Rect frametop = new Rect();
        // 获取状态栏高度
        GameScriptInitHelper.getDefault().getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frametop);
        if(GameScriptInitHelper.getDefault().getLanScape())
            return frametop.left;
        else
            return frametop.top;
    }

    /**
     * 调整裁剪的区域
     */
    public Rect adjustCropRect(Rect originalCropRect, Bitmap screenshot, Rect wholeImageRect) {
        // Only reorders the arguments for adjustCropRect2.
        return adjustCropRect2(originalCropRect, wholeImageRect, screenshot);
    }

    /**
     * Scales each edge by its fraction of the reference image: left 250 in a 1000-wide image lands
     * at 0.25 × a 2000-wide screenshot = 500. A zero-width or zero-height reference image makes
     * the fractions non-finite.
     */
    public Rect adjustCropRectNoMagnify(Rect originalCropRect, Rect wholeImageRect, Bitmap screen) {
        int visualWidth = screen.getWidth();
        int visualHeight = screen.getHeight();
        Rect roiRect = new Rect();
        float originLeftPostion = (float) originalCropRect.left / wholeImageRect.width();
        float originRightPostion = (float) originalCropRect.right / wholeImageRect.width();

        float originTopPostion = (float) originalCropRect.top / wholeImageRect.height();
        float originBottomPostion = (float) originalCropRect.bottom / wholeImageRect.height();

        roiRect.left = (int) (originLeftPostion * visualWidth);
        roiRect.right = (int) (originRightPostion * visualWidth);
        roiRect.top = (int) (originTopPostion * visualHeight);
        roiRect.bottom = (int) (originBottomPostion * visualHeight);
        return roiRect;
    }

    /**
     * Maps the rect as adjustCropRectNoMagnify does, then pads it to tolerate offsets. In
     * landscape it widens by the full crop width and heightens by 45% of the crop height; in
     * portrait it does the reverse. The edges are clamped to the screenshot.
     */
    public Rect adjustCropRect2(Rect originalCropRect, Rect wholeImageRect, Bitmap screen) {
        LogUtil.printLog("GameScript -> 屏幕像素比例 "+displayMetrics.widthPixels + " : " + displayMetrics.heightPixels);
        LogUtil.printLog("GameScript -> "+ screen.getWidth()+":"+screen.getHeight() + " ; " + originalCropRect);

        boolean isLan = GameScriptInitHelper.getDefault().getLanScape();
        int visualWidth = screen.getWidth();
        int visualHeight = screen.getHeight();
        Rect roiRect = new Rect();
        float originLeftPostion = (float) originalCropRect.left / wholeImageRect.width();
        float originRightPostion = (float) originalCropRect.right / wholeImageRect.width();

        float originTopPostion = (float) originalCropRect.top / wholeImageRect.height();
        float originBottomPostion = (float) originalCropRect.bottom / wholeImageRect.height();

        int width = originalCropRect.width();
        int height = originalCropRect.height();
        roiRect.left = (int) (originLeftPostion * visualWidth);
        roiRect.right = (int) (originRightPostion * visualWidth);
        roiRect.top = (int) (originTopPostion * visualHeight);
        roiRect.bottom = (int) (originBottomPostion * visualHeight);

        LogUtil.printLog("GameScript -> test rect : " + roiRect);

        // The margins come from the reference-image rect's size, not the scaled one. In portrait a
        // 100 × 40 crop gives faultWidth 45 and faultHeight 40.
        int faultWidth = (int) ((isLan? 1 : 0.45f) * width);
        int faultHeight = (int) ((isLan? 0.45f : 1) * height);

        try {

            roiRect.top = Math.max(roiRect.top - faultHeight, 0);
            roiRect.bottom = Math.min(roiRect.bottom + faultHeight, visualHeight);

            roiRect.left = Math.max(roiRect.left - faultWidth, 0);
            roiRect.right = Math.min(roiRect.right + faultWidth, visualWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.printLog("GameScript -> 计算后调整的裁剪区域: " + roiRect);
        return roiRect;
    }
}
