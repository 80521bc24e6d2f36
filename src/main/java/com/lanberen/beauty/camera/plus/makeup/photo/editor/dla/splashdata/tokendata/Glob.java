package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

/**
 * App-wide values: catalog id and links, the folders files are saved in, and the bitmaps handed
 * between the editing screens.
 */
public class Glob {
    public static String appID = "com.lanberen.beauty.camera.plus.makeup.photo.editor.dla";
    public static String app_name = "BeautyCamera";
    public static String TEMP_FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + app_name + "/.temp";
    public static String acc_link = "";
    public static String privacy_link = "";

    /** The photo EditActivity edits; set by BeautyActivity before it starts EditActivity. */
    public static Bitmap makeup_edit_bmap;
    /** The picture EditActivity saved, shown by ShareActivity. */
    public static Bitmap finalBitmap;
    /** Path of the file EditActivity saved, shared by ShareActivity. */
    public static String shareUri;

    public static void setBoolPref(Context context, String key, boolean value) {
        PreferencesUtils.getInstance(context).prefs.edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, int value) {
        PreferencesUtils.getInstance(context).prefs.edit().putInt(key, value).apply();
    }
}
