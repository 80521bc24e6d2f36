package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils;

/** Hides the sticker border and control icons. */
public interface OnTouch {
    void removeBorder();
}
