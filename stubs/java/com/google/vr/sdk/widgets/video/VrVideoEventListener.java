// Stand-in for the Google VR SDK's VrVideoEventListener: VrVideoView's events, each a no-op until overridden.
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {

    /** The video is open and its duration known. Called on the main thread. */
    public void onLoadSuccess() {
    }

    /** The video could not be played. Called on the main thread. */
    public void onLoadError(String errorMessage) {
    }

    /** The view was tapped. */
    public void onClick() {
    }

    /** The view drew a new frame. */
    public void onNewFrame() {
    }

    /** Playback reached the end. */
    public void onCompletion() {
    }
}
