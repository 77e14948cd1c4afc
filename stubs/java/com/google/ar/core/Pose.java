// Stand-in for ARCore's Pose: a position in the stand-in world (x and z in view pixels on the floor, y up).
package com.google.ar.core;

public class Pose {

    private final float x, y, z;

    public Pose(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float tx() {
        return x;
    }

    public float ty() {
        return y;
    }

    public float tz() {
        return z;
    }
}
