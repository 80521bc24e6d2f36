package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils;

/**
 * One facial landmark point, in pixels of the photo it was found in.
 */
public class Landmark {
    public final float x;
    public final float y;

    public Landmark(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
