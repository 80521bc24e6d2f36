/*
 * Wraps the "app_prefs" SharedPreferences file for string reads and writes; Glob writes booleans
 * and ints through the same field.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file; a missing string reads as "".
 */
public class PreferencesUtils {
    final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        // Each call builds a new wrapper, but all of them read and write the same file.
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // commit writes before returning.
        prefs.edit().putString(key, value).commit();
    }
}
