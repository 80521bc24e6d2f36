package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

import android.graphics.Color;
import android.graphics.Typeface;

/** Text, colour and typeface for the next text sticker, chosen in the text dialog. */
public class AppConst {
    public static String text = "";
    public static int color = Color.WHITE;
    public static Typeface typeface;
}
