/*
 * Reads and writes booleans in the one private preferences file named by FILE_NAME.
 */
package com.lorbedor.test.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SPUtil {
    private static final String FILE_NAME = "lorbedor_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk later, so an immediate
        // getBoolean already sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
