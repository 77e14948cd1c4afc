// Stand-in for Sceneform's FrameTime: the timing of one scene update, which the stand-in scene does not measure.
package com.google.ar.sceneform;

public class FrameTime {
}
