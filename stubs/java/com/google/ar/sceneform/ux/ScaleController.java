// Stand-in for Sceneform's ScaleController: the scale limit of a TransformableNode (no pinch gesture here).
package com.google.ar.sceneform.ux;

public class ScaleController {

    private float minScale;

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
