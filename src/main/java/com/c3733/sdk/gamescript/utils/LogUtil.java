/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.c3733.sdk.gamescript.utils;

import android.util.Log;

public class LogUtil {

    public static void printLog(String strLog) {
        Log.d("GameScript", strLog);
    }
}
