package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

/** Hears a tap on a FontsAdapter cell. */
public interface FontClick {
    void onFontClick(int position);
}
