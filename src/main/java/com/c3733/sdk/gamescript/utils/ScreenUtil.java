/*
 * Static helpers for screen geometry, unit conversion and saving view screenshots. Most methods
 * read Resources.getSystem() display metrics, which describe the display rather than a particular
 * window; the Activity-based getters measure the decor view's visible rect instead. The
 * getPixelWith helpers scale a design-size value in proportion to the shorter screen side, so the
 * result is the same in portrait and landscape.
 */
package com.c3733.sdk.gamescript.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.GameScriptInitHelper;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class ScreenUtil {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's "config_showNavigationBar" boolean; an id of 0 means the
        // resource doesn't exist and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is a hidden class and is reached by reflection; the
            // "qemu.hw.mainkeys" property overrides the resource value ("1" forces false, "0"
            // forces true), and on any reflection failure the resource value is kept.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride))
                hasNavigationBar = false;
            else if ("0".equals(navBarOverride))
                hasNavigationBar = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNavigationBar;
    }

    public static boolean isPortrait() {
        Resources res = Resources.getSystem();
        int sw = res.getDisplayMetrics().widthPixels;
        int sh = res.getDisplayMetrics().heightPixels;
        // A square display counts as landscape because the comparison is strict.
        return sw < sh;
    }

    public static int dip2px(float dpValue) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics());
        // The cast truncates instead of rounding: 3.3dp at density 1.5 gives 4.95 and returns 4.
        return (int) px;
    }

    public static int px2dip(float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: 50px at density 3 gives 16.67 + 0.5
        // and returns 17.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    public static int getScreenHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getGlobalVisibleRect(rect);
        // The height of the decor view's visible part in screen coordinates, which can differ from
        // the display metrics height when system bars or window mode shrink the window.
        return (rect.bottom - rect.top);
    }

    public static int getScreenWidth(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getGlobalVisibleRect(rect);
        return (rect.right - rect.left);
    }

    public static int distance(PointF point1, PointF point2) {
        // Each axis difference is truncated before squaring and the root is truncated again: (0,0)
        // to (3.9,4.9) gives 3 and 4, then 5.
        int disX = (int) Math.abs(point1.x - point2.x);
        int disY = (int) Math.abs(point1.y - point2.y);
        return (int) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
    }


    public static int getScaledTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static int getPixelWith720(Context context, int pixel) {
        if (pixel == 0) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int sw = res.getDisplayMetrics().widthPixels;
        int sh = res.getDisplayMetrics().heightPixels;
        // Example: on a 1080x2340 screen, 100 design pixels become 1080 * 100 / 720 = 150.
        int px = (int) ((sw < sh ? sw : sh) * (pixel / 720f));
        // Any nonzero input that scales to 0 or below, including negative input, returns 1; only 0
        // itself returns 0.
        if (px <= 0) {
            px = 1;
        }
        return px;
    }

    public static int getPixelWith750(int pixel) {
        if (pixel == 0) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int sw = res.getDisplayMetrics().widthPixels;
        int sh = res.getDisplayMetrics().heightPixels;
        // Same rule with a 750-wide design: on a 1080-pixel shorter side, 75 becomes 108.
        int px = (int) ((sw < sh ? sw : sh) * (pixel / 750f));
        if (px <= 0) {
            px = 1;
        }
        return px;
    }

    public static int getPixelWith1080(int pixel) {
        if (pixel == 0) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int sw = res.getDisplayMetrics().widthPixels;
        int sh = res.getDisplayMetrics().heightPixels;
        // Same rule with a 1080-wide design, so on a 1080-pixel shorter side the value comes back
        // unchanged.
        int px = (int) ((sw < sh ? sw : sh) * (pixel / 1080f));
        if (px <= 0) {
            px = 1;
        }
        return px;
    }

    public static String saveViewShotcut(View view) {
        if (view == null) {
            return null;
        }
        // Dropping the old cache first makes getDrawingCache render the view's current content.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return null;
        }
        // The file lands in the public Pictures directory, named by the current time in
        // milliseconds so each shot gets a new name.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/"
                + System.currentTimeMillis()
                + ".png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();
                // After a successful write, the path is handed to SystemTool.refreshMedia with the
                // activity from GameScriptInitHelper, and returned.
                SystemTool.refreshMedia(GameScriptInitHelper.getDefault().getActivity(), path);
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    public static boolean saveViewShotcut(View view, int quality, String path) {
        if (view == null) {
            return false;
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out= null;
        try {
            out = new FileOutputStream(path);
            // Quality is clamped to 10..100; Bitmap.compress ignores the quality setting for the
            // lossless PNG format.
            if (quality < 10) {
                quality = 10;
            }
            if (quality > 100) {
                quality = 100;
            }
            boolean ret = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            return ret;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    public static boolean isOpenFullScreen(Activity act) {
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getSize(outPoint);
        // True only when the display metrics are no larger than the default display's size from
        // the WindowManager in both width and height.
        return screenWidth() <= outPoint.x && screenHeight() <= outPoint.y;
    }
}
