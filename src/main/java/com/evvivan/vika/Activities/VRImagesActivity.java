/*
 * Loads one 360 picture and shows it in a panorama view. onCreate shows the progress bar and
 * starts ImageLoaderTask, whose result goes back on the main thread to either the view or an error
 * toast. onPause and onResume stop and restart the view's rendering. onDestroy shuts the view down
 * and cancels a task still running.
 */
package com.evvivan.vika.Activities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the 360 picture of the "PICTURE" extra (a Project.Render) in a VrPanoramaView. The picture
 * is fetched from the render's file URL on a background task.
 */
public class VRImagesActivity extends AppCompatActivity {
    private static final String TAG = VRImagesActivity.class.getSimpleName();

    private VrPanoramaView panoWidgetView;
    private ProgressBar determinateBar;
    private ImageLoaderTask backgroundImageLoaderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_images);
        // FULL_SENSOR lets the screen follow the device into all four rotations, reversed ones
        // included.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        panoWidgetView = findViewById(R.id.pano_view);

        // Without a gyroscope the user drags to look around.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            panoWidgetView.setPureTouchTracking(true);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        determinateBar = findViewById(R.id.determinateBar);
        // The bar stays up until onPostExecute hides it, whether the load worked or not.
        determinateBar.setVisibility(View.VISIBLE);

        backgroundImageLoaderTask = new ImageLoaderTask();
        // The task reads only renders[0], so exactly one render is passed, cast from the intent's
        // extra.
        backgroundImageLoaderTask.execute((Project.Render) getIntent().getSerializableExtra("PICTURE"));
    }

    @Override
    protected void onPause() {
        panoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        panoWidgetView.shutdown();
        if (backgroundImageLoaderTask != null) {
            // cancel(true) interrupts the blocking load, and a cancelled AsyncTask skips
            // onPostExecute, so the view shut down above is not used again.
            backgroundImageLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Fetches the render's picture off the main thread and hands it to the panorama view. A
     * failure, such as a render without a file, shows a toast.
     */
    class ImageLoaderTask extends AsyncTask<Project.Render, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Project.Render... renders) {
            try {
                // Picasso's get() blocks, so it may run only here, off the main thread. A render
                // without a file throws on getFile().getUrl(), and that exception also ends as
                // null.
                return Picasso.with(VRImagesActivity.this).load(renders[0].getFile().getUrl()).get();
            } catch (Exception e) {
                Log.e(TAG, "Could not load picture: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, where the views may be touched.
            determinateBar.setVisibility(View.GONE);
            if (bitmap != null) {
                // Default Options are used for the bitmap.
                panoWidgetView.loadImageFromBitmap(bitmap, new VrPanoramaView.Options());
            } else {
                Toast.makeText(VRImagesActivity.this, "Error opening file. ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
