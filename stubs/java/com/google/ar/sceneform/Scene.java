// Stand-in for Sceneform's Scene: the nodes an ArSceneView shows, and the listeners told of each frame.
package com.google.ar.sceneform;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Node {

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final View view;
    private final List<OnUpdateListener> listeners = new ArrayList<>();

    Scene(View view) {
        this.view = view;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    public void addChild(Node node) {
        node.setParent(this);
        view.invalidate();
    }

    void update(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(listeners)) listener.onUpdate(frameTime);
    }
}
