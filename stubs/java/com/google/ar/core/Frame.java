// Stand-in for ARCore's Frame: one camera frame of the stand-in device, which looks straight down at a floor.
package com.google.ar.core;

import java.util.Collections;
import java.util.List;

/**
 * Every point of the view lies on the floor; the part detected as a plane is the middle half of
 * the view in each direction, so a hit at the centre is inside it.
 */
public class Frame {

    private final int width, height;
    private final Plane plane;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
        plane = new Plane(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f);
    }

    /** Hits for a point in view pixels: the floor under it, or none outside the view. */
    public List<HitResult> hitTest(float x, float y) {
        if (x < 0 || y < 0 || x > width || y > height) return Collections.emptyList();
        return Collections.singletonList(new HitResult(plane, new Pose(x, 0, y)));
    }
}
