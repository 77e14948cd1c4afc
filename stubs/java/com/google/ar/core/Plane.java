// Stand-in for ARCore's Plane: the floor the stand-in device detects, a rectangle of the floor (y = 0).
package com.google.ar.core;

public class Plane implements Trackable {

    private final float left, top, right, bottom;

    Plane(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Whether the pose lies inside the detected part of the floor. */
    public boolean isPoseInPolygon(Pose pose) {
        return pose.tx() >= left && pose.tx() <= right && pose.tz() >= top && pose.tz() <= bottom;
    }
}
