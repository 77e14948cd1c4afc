/*
 * Plays a 360-degree video full screen in a VrVideoView, loading it on a background
 * VideoLoaderTask from the URL of the Project.Render in the intent's "PICTURE" extra. onCreate
 * wires up the widget, the close button and the progress bar, then handleIntent reads optional
 * format and type extras and starts the loader. ActivityEventListener handles the widget's load
 * results, taps, frames and completion. Lifecycle callbacks, taps and saved state all share the
 * isPaused flag, so a recreated activity gets back its position and pause. A second path shows a
 * YouTube fragment instead, whose success callback loads the video id parsed from the "Video_Url"
 * extra.
 */
package com.evvivan.vika.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VRVideoActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = VRVideoActivity.class.getSimpleName();

    /**
     * Bundle keys for the playback state that onSaveInstanceState writes and
     * onRestoreInstanceState reads back.
     */
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_IS_PAUSED = "isPaused";

    /**
     * Values for loadVideoStatus. It starts as unknown, becomes success in onLoadSuccess, and
     * becomes error in onLoadError or when the loader catches an IOException.
     */
    public static final int LOAD_VIDEO_STATUS_UNKNOWN = 0;
    public static final int LOAD_VIDEO_STATUS_SUCCESS = 1;
    public static final int LOAD_VIDEO_STATUS_ERROR = 2;
    private String videoUrl;

    /**
     * Set from the data of an ACTION_VIEW intent and null otherwise; the loader takes its URI from
     * the "PICTURE" extra instead.
     */
    private Uri fileUri;
    private int loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;

    private VideoLoaderTask backgroundVideoLoaderTask;
    protected VrVideoView videoWidgetView;
    private ImageView iv_close;
    /**
     * Filled from the "inputFormat" and "inputType" extras on ACTION_VIEW intents and otherwise
     * left as constructed, then handed to the loader together with the URI.
     */
    private VrVideoView.Options videoOptions = new VrVideoView.Options();
    private ProgressBar determinateBar;
    private FrameLayout fl_video_container;

    // Tracking the playback state in case the player needs to be recreated.
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vrvideo);
        // Lets the screen turn to any orientation the sensor reports, reversed ones included.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // Bind input and output objects for the view.
        videoWidgetView = findViewById(R.id.video_view);
        // Load results, taps, new frames and completion from the widget all arrive through
        // ActivityEventListener.
        videoWidgetView.setEventListener(new ActivityEventListener());

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // With no gyroscope the view can't follow the device's movement, so the user pans it by
        // dragging. Any exception here is only logged, and setup goes on.
        try {
            if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
                // Fall back to touch tracking when no gyro sensor is present.
                videoWidgetView.setPureTouchTracking(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        determinateBar = findViewById(R.id.determinateBar);
        loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;
        fl_video_container = findViewById(R.id.fl_video_container);

        // Stays shown until a load result arrives; the listener callbacks and the loader's
        // onPostExecute hide it.
        determinateBar.setVisibility(View.VISIBLE);
        // An exception here, such as one from a missing "PICTURE" extra, is only logged, and then
        // no loader task starts.
        try {
            // Parse the file from the intent.
            handleIntent(getIntent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads playback options from an ACTION_VIEW intent, then starts a single VideoLoaderTask for
     * the URL of the Project.Render in the "PICTURE" extra.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.i(TAG, "ACTION_VIEW Intent received");

            fileUri = intent.getData();
            if (fileUri == null) {
                Log.w(TAG, "No data uri specified. Use \"-d /path/filename\".");
            } else {
                Log.i(TAG, "Using file " + fileUri.toString());
            }

            // Missing extras fall back to the default format and a mono picture.
            videoOptions.inputFormat = intent.getIntExtra("inputFormat", VrVideoView.Options.FORMAT_DEFAULT);
            videoOptions.inputType = intent.getIntExtra("inputType", VrVideoView.Options.TYPE_MONO);
        } else {
            Log.i(TAG, "Intent is not ACTION_VIEW. Using the default video.");
            fileUri = null;
        }

        // An earlier loader is cancelled so that two loads never run into the same widget.
        if (backgroundVideoLoaderTask != null) {
            backgroundVideoLoaderTask.cancel(true);
        }
        Uri uri = Uri.parse(((Project.Render) intent.getSerializableExtra("PICTURE")).getFile().getUrl());

        backgroundVideoLoaderTask = new VideoLoaderTask();
        backgroundVideoLoaderTask.execute(Pair.create(uri, videoOptions));
    }

    /**
     * Saves the current position and the pause flag so that a recreated activity can continue from
     * the same point.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
        savedInstanceState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
        savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The position is restored first. The pause flag is then copied back, so the next tap in
        // togglePause plays the video instead of pausing it.
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        videoWidgetView.seekTo(progressTime);
        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        if (isPaused) {
            videoWidgetView.pauseVideo();
        }
    }

    /**
     * Swaps the VR widget for the YouTube fragment: it hides the progress bar and the VR view,
     * shows the container, and starts the player with the app's key, which later calls
     * onInitializationSuccess or onInitializationFailure.
     */
    private void setUpYouTubeVideo() {
        determinateBar.setVisibility(View.GONE);
        fl_video_container.setVisibility(View.VISIBLE);

        YouTubePlayerSupportFragment youtubeFragment =
                (YouTubePlayerSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.fragment_youtube_360);

        youtubeFragment.initialize(getString(R.string.youtube_key), this);

        videoWidgetView.setVisibility(View.GONE);
        videoUrl = getIntent().getStringExtra("Video_Url");
        Log.d("video url", videoUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rendering stops along with the activity. Setting the flag makes the next tap, through
        // togglePause, play the video again.
        videoWidgetView.pauseRendering();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoWidgetView.resumeRendering();
        updateStatusText();
    }

    @Override
    protected void onDestroy() {
        videoWidgetView.shutdown();
        super.onDestroy();
    }

    /**
     * Called on each tap on the video. It plays when paused and pauses otherwise, then flips the
     * flag to match and hides the progress bar.
     */
    private void togglePause() {
        if (isPaused) {
            videoWidgetView.playVideo();
        } else {
            videoWidgetView.pauseVideo();
        }

        determinateBar.setVisibility(View.GONE);

        isPaused = !isPaused;
        updateStatusText();
    }

    private void updateStatusText() {
        StringBuilder status = new StringBuilder();
        status.append(isPaused ? "Paused: " : "Playing: ");
        status.append(String.format("%.2f", videoWidgetView.getCurrentPosition() / 1000f));
        status.append(" / ");
        status.append(videoWidgetView.getDuration() / 1000f);
        status.append(" seconds.");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                        boolean b) {
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = pattern.matcher(videoUrl);
        if (matcher.find()) {
            youTubePlayer.loadVideo(matcher.group());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    /**
     * Runs the widget's load call on a background thread, then hides the progress bar on the UI
     * thread.
     */
    class VideoLoaderTask extends AsyncTask<Pair<Uri, VrVideoView.Options>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Pair<Uri, VrVideoView.Options>... fileInformation) {
            try {
                // With no pair or no URI, the bundled "congo.mp4" asset is loaded as stereo
                // over-under instead.
                if (fileInformation == null || fileInformation.length < 1 || fileInformation[0] == null || fileInformation[0].first == null) {
                    VrVideoView.Options options = new VrVideoView.Options();
                    options.inputType = VrVideoView.Options.TYPE_STEREO_OVER_UNDER;
                    videoWidgetView.loadVideoFromAsset("congo.mp4", options);
                } else {
                    videoWidgetView.loadVideo(fileInformation[0].first, fileInformation[0].second);
                }
            } catch (IOException e) {
                loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
                // This code runs on the background thread, so the toast is posted through the
                // widget to run on the UI thread.
                videoWidgetView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VRVideoActivity.this, "Error opening file. ", Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "Could not open video: " + e);
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread once loading returns, whether or not it failed.
            determinateBar.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            determinateBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Widget callbacks: they set loadVideoStatus, hide the progress bar once a result arrives, and
     * turn a tap on the video into togglePause.
     */
    private class ActivityEventListener extends VrVideoEventListener {

        @Override
        public void onLoadSuccess() {
            // The video has loaded its metadata.
            Log.i(TAG, "Successfully loaded video " + videoWidgetView.getDuration());
            loadVideoStatus = LOAD_VIDEO_STATUS_SUCCESS;
            determinateBar.setVisibility(View.GONE);
            updateStatusText();
        }

        @Override
        public void onLoadError(String errorMessage) {
            // There was an error loading the video.
            determinateBar.setVisibility(View.GONE);
            loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
            // The toast shows the widget's own error text.
            Toast.makeText(VRVideoActivity.this,"Error loading video: " + errorMessage, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error loading video: " + errorMessage);
        }

        @Override
        public void onClick() {
            togglePause();
        }

        @Override
        public void onNewFrame() {
            updateStatusText();
        }

        @Override
        public void onCompletion() {
            // Rewinds to the start when playback ends, so the next play begins from zero.
            videoWidgetView.seekTo(0);
        }
    }
}
