// Stand-in for the Google VR SDK's VrVideoView: plays the video with a MediaPlayer and shows its source and position as text; no 360 renderer.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * The load methods may run on a worker thread: they open and prepare the video there and report
 * to the listener on the main thread. Playback starts once loaded unless pauseVideo came first.
 * While playing, a frame (the text) is drawn ten times a second.
 */
public class VrVideoView extends FrameLayout {

    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;

        /**
         * This stub never reads inputFormat, so every format is handed to MediaPlayer alike; of
         * the options, only inputType has any effect, and only on the label text.
         */
        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }

    private static final long FRAME_MILLIS = 100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView label;
    private final Runnable frame = this::drawFrame;
    private VrVideoEventListener listener = new VrVideoEventListener();
    private MediaPlayer player;
    private String source;
    private long pendingSeek;
    private boolean paused, renderingPaused, shutDown, pureTouchTracking;

    public VrVideoView(Context context) {
        this(context, null);
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> listener.onClick());
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener;
    }

    /** With no head tracking here, the view turns by touch alone anyway; the setting is kept. */
    public void setPureTouchTracking(boolean enabled) {
        pureTouchTracking = enabled;
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(getContext(), uri);
        } catch (IOException e) {
            mp.release();
            throw e;
        } catch (RuntimeException e) {
            fail(mp, e);
            return;
        }
        prepare(mp, uri.toString(), options);
    }

    public void loadVideoFromAsset(String assetName, Options options) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        try (AssetFileDescriptor fd = getContext().getAssets().openFd(assetName)) {
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (IOException e) {
            mp.release();
            throw e;
        } catch (RuntimeException e) {
            fail(mp, e);
            return;
        }
        prepare(mp, assetName, options);
    }

    private void prepare(MediaPlayer mp, String name, Options options) {
        try {
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            fail(mp, e);
            return;
        }
        main.post(() -> {
            if (shutDown) {
                mp.release();
                return;
            }
            if (player != null) player.release();
            player = mp;
            // A stereo over-under video gets only "(stereo)" added to its label in this stub,
            // whereas the SDK's view draws the video's two halves as the pictures for the two
            // eyes.
            source = options.inputType == Options.TYPE_STEREO_OVER_UNDER ? name + " (stereo)" : name;
            mp.setOnCompletionListener(p -> listener.onCompletion());
            if (pendingSeek > 0) mp.seekTo((int) pendingSeek);
            if (!paused) mp.start();
            listener.onLoadSuccess();
            drawFrame();
        });
    }

    private void fail(MediaPlayer mp, Exception e) {
        mp.release();
        main.post(() -> listener.onLoadError(String.valueOf(e.getMessage())));
    }

    /** Milliseconds. */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : pendingSeek;
    }

    /** Milliseconds; 0 until a video is loaded. */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void seekTo(long positionMillis) {
        if (player != null) player.seekTo((int) positionMillis);
        else pendingSeek = positionMillis;
    }

    public void playVideo() {
        paused = false;
        if (player != null) player.start();
        drawFrame();
    }

    public void pauseVideo() {
        paused = true;
        if (player != null && player.isPlaying()) player.pause();
    }

    /** Stops drawing and, as there is nothing to show it on, playback. */
    public void pauseRendering() {
        renderingPaused = true;
        pauseVideo();
    }

    public void resumeRendering() {
        renderingPaused = false;
        drawFrame();
    }

    public void shutdown() {
        shutDown = true;
        main.removeCallbacks(frame);
        if (player != null) player.release();
        player = null;
    }

    private void drawFrame() {
        main.removeCallbacks(frame);
        if (player == null || renderingPaused || shutDown) return;
        label.setText(String.format("%s\n%.1f / %.1f s", source, player.getCurrentPosition() / 1000f,
                player.getDuration() / 1000f));
        listener.onNewFrame();
        if (player.isPlaying()) main.postDelayed(frame, FRAME_MILLIS);
    }
}
