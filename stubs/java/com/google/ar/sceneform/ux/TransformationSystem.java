// Stand-in for Sceneform's TransformationSystem: keeps which TransformableNode is selected.
package com.google.ar.sceneform.ux;

public class TransformationSystem {

    private TransformableNode selectedNode;

    public TransformableNode getSelectedNode() {
        return selectedNode;
    }

    boolean selectNode(TransformableNode node) {
        selectedNode = node;
        return true;
    }
}
