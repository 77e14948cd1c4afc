// Stand-in for Sceneform's ArSceneView: a plain view of the stand-in device's floor, each placed model drawn as a labelled circle; no camera or 3D renderer.
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;

/**
 * Each draw is a frame: it draws the scene, then tells the scene's update listeners.
 */
public class ArSceneView extends View {

    private final Scene scene = new Scene(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArSceneView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public Scene getScene() {
        return scene;
    }

    /** The latest camera frame, or null before the view has a size. */
    public Frame getArFrame() {
        return getWidth() > 0 && getHeight() > 0 ? new Frame(getWidth(), getHeight()) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) / 2f;
        for (Node anchored : scene.getChildren()) {
            if (!(anchored instanceof AnchorNode)) continue;
            Pose pose = ((AnchorNode) anchored).getAnchor().getPose();
            for (Node node : anchored.getChildren()) {
                if (node.getRenderable() == null) continue;
                paint.setColor(Color.rgb(255, 152, 0));
                canvas.drawCircle(pose.tx(), pose.tz(), size * node.getLocalScale().x, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(node.getRenderable().getName(), pose.tx(), pose.tz(), paint);
            }
        }
        scene.update(new FrameTime());
    }
}
