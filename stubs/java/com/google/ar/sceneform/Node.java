// Stand-in for Sceneform's Node: an element of the scene tree with a scale and an optional model.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;

import java.util.ArrayList;
import java.util.List;

public class Node {

    private final List<Node> children = new ArrayList<>();
    private Node parent;
    private Vector3 localScale = new Vector3(1, 1, 1);
    private ModelRenderable renderable;

    public void setParent(Node parent) {
        if (this.parent != null) this.parent.children.remove(this);
        this.parent = parent;
        if (parent != null) parent.children.add(this);
    }

    /**
     * The live child list is returned and callers could modify it, whereas Sceneform hands out an
     * unmodifiable list.
     */
    public List<Node> getChildren() {
        return children;
    }

    public Vector3 getLocalScale() {
        return localScale;
    }

    public void setLocalScale(Vector3 localScale) {
        this.localScale = localScale;
    }

    public ModelRenderable getRenderable() {
        return renderable;
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }
}
