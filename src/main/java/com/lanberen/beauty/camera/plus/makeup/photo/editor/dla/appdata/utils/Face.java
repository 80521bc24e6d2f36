package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils;

import android.graphics.Rect;

import java.util.List;

/**
 * A detected face: its box (x0, y0, x1, y1) and its landmarks, which hold EYE_POINTS points around
 * the left eye (the one with the smaller x in the picture) followed by as many around the right
 * eye, each in order along the eye's outline.
 */
public class Face {
    public static final int EYE_POINTS = 6;

    private final List<Landmark> landmarks;
    private final int[] bounds;

    public Face(List<Landmark> landmarks, int[] bounds) {
        this.landmarks = landmarks;
        this.bounds = bounds;
    }

    public List<Landmark> getLeftEyeLandmarks() {
        return landmarks.subList(0, EYE_POINTS);
    }

    public List<Landmark> getRightEyeLandmarks() {
        return landmarks.subList(EYE_POINTS, 2 * EYE_POINTS);
    }

    public Rect getFaceRect() {
        return new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
}
