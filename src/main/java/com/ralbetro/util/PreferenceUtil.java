/*
 * Stores and reads a first-run flag in the app-private SharedPreferences file named by PREFERNAME,
 * which both methods open.
 */
package com.ralbetro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static final String PREFERNAME = "ralbetro";
    
    public static boolean isFirst(Context context){
        SharedPreferences preferences=context.getSharedPreferences(PREFERNAME,Context.MODE_PRIVATE);
        // While no value has been saved the key is absent, so true is returned until setFirst
        // writes one.
        return preferences.getBoolean("isfirst",true);
    }
    public static void setFirst(Context context,boolean isfirst){
        SharedPreferences preferences=context.getSharedPreferences(PREFERNAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=preferences.edit();
        edit.putBoolean("isfirst",isfirst);
        edit.commit();
    }
    
}
