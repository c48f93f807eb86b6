/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.ralbetro.util;

import android.util.Log;

public class LogUtil {
    private static String TAG = "RalbeTro";
    public static void e(String e){
        Log.e(TAG,e);
    }
}
