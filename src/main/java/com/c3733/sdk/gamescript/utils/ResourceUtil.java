/*
 * Loads images and text packaged on the classpath under a fixed resource root, and keeps decoded
 * bitmaps and drawables in process-wide LRU caches keyed by the bare image name. Image getters
 * build the path as root + "img/" + name + suffix and open it with Class.getResourceAsStream. The
 * cached getters decode only on a miss and store only non-null results, so a missing image is
 * looked up again on every call. releasePackageFile and getStringResouce take a full classpath
 * path instead and copy the stream in 2048-byte chunks. Failures are printed and turned into null
 * or a silent return.
 */
package com.c3733.sdk.gamescript.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {
    public static final String DEFAULT_RESOURCE_PACKAGE = "/com/c3733/sdk/gamescript/resource/";
    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds up to 2048 bitmaps whatever
     * their byte size; the least recently used one is dropped past that.
     */
    private static LruCache<String, Bitmap> bmCache = new LruCache<String, Bitmap>(2048);
    /**
     * Same entry-count rule as bmCache: at most 1024 drawables.
     */
    private static LruCache<String, Drawable> drawableCache = new LruCache<>(1024);

    public static Bitmap getBitmapFromCache(String name) {
        Log.e("loadbmp", "loadbmp:" + name);
        Log.e("loadbmp", "loadbmp:" + name);
        Log.e("loadbmp", "loadbmp:" + name);
        Bitmap bm = bmCache.get(name);
        if (bm == null) {
            // Misses always load with the ".png" suffix, so a name such as "close" resolves to
            // ".../resource/img/close.png".
            bm = getBitmap(name, ".png");
            Log.e("loadbmp", "loadbmp:" + name + ":" + bm);
            if (bm != null) {
                bmCache.put(name, bm);
            }
        }
        return bm;
    }

    public static Bitmap getBitmap(String name) {
        return getBitmapFromCache(name);
    }

    public static Bitmap getBitmap(String name, String suffix) {
        String fullName = getFullName(name, suffix);
        try (InputStream inputStream = ResourceUtil.class.getResourceAsStream(fullName)) {
            // decodeStream returns null instead of throwing when the data can't be decoded, so
            // callers must check for null; try-with-resources closes the stream after decoding.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable getDrawable(String name) {
        return getDrawable(name, ".png");
    }

    public static Drawable getDrawable(String name, String suffix) {

        // The cache key is only the name, so a drawable first cached with one suffix is returned
        // for the same name with any other suffix.
        Drawable drawable = drawableCache.get(name);
        if (drawable == null) {
            drawable = getDrawableNoCache(name, suffix);
            if (drawable != null) {
                drawableCache.put(name, drawable);
            }
        }

        return drawable;
    }

    public static Drawable getDrawableNoCache(String name, String suffix) {
        String fullName = getFullName(name, suffix);
        try (InputStream inputStream = ResourceUtil.class.getResourceAsStream(fullName)) {
            // The stream is closed by try-with-resources once the drawable has been built from it.
            return Drawable.createFromResourceStream(null, null, inputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getFullName(String name, String suffix) {
        // Example: ("close", ".png") gives "/com/c3733/sdk/gamescript/resource/img/close.png"; the
        // leading slash makes it an absolute classpath path, not one relative to this class's
        // package.
        return DEFAULT_RESOURCE_PACKAGE + "img" + "/" + name + suffix;
    }

    /**
     * Copies a packaged resource to the given path, writing to a ".temp" file first and renaming it afterwards.
     */
    public static void releasePackageFile(String fileName, String releaseTo) {
        InputStream in = null;
        FileOutputStream out = null;
        // The copy goes to "<releaseTo>.temp" first, and the old target is deleted only after the
        // full copy, so a failure while copying leaves any existing file at releaseTo in place.
        String tempReleaseTo = releaseTo + ".temp";
        try {

            in = ResourceUtil.class.getResourceAsStream(fileName);
            File file = new File(tempReleaseTo);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(tempReleaseTo);
            byte[] buff = new byte[2048];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();

            // Deleting the existing target first lets renameTo move the finished temp file into
            // its place.
            file = new File(releaseTo);
            if (file.exists()) {
                file.delete();
            }
            file = new File(tempReleaseTo);
            file.renameTo(new File(releaseTo));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Reads the whole resource into memory and returns null on any failure, including a missing
     * resource; the bytes are turned into text with the platform default charset.
     */
    public static String getStringResouce(String fileName) {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = ResourceUtil.class.getResourceAsStream(fileName);
            out = new ByteArrayOutputStream();
            byte[] buff = new byte[2048];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }

        }
        return null;
    }

}
