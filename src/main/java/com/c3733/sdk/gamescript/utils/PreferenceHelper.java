/*
 * Static helpers over SharedPreferences: each call opens the named file in private mode and reads
 * or writes one boolean or int. Missing keys read as false, 0 or the given default. Writes use
 * apply, so the change is visible in memory at once and saved to disk later.
 */
package com.c3733.sdk.gamescript.utils;

import android.content.Context;

/**
 * 按文件名读写SharedPreferences
 */
public class PreferenceHelper {

    public static boolean readBoolean(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static int readInt(Context context, String fileName, String key) {
        return readInt(context, fileName, key, 0);
    }

    public static int readInt(Context context, String fileName, String key, int defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
