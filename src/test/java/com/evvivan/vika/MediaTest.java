/*
 * Robolectric tests of a project's media screens, each reached through openSection. It resets the
 * User and project-list singletons, logs in as the seller and opens MainActivity. Then it taps the
 * PROJECT row and a section row at a given position, and waits for that section's fragment. tap
 * then selects a grid or list item and returns the Intent it started, which each test feeds to the
 * viewer it names: the picture pager, the YouTube or file player, the 360 image and video viewers,
 * and the AR screen. The AR tests also cover a broken cached zip, denied permissions, and placing
 * the model in the scene.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvivan.vika.Activities.LoginActivity;
import com.evvivan.vika.Activities.MainActivity;
import com.evvivan.vika.Activities.MediaPlayerActivity;
import com.evvivan.vika.Activities.VRImagesActivity;
import com.evvivan.vika.Activities.VRVideoActivity;
import com.evvivan.vika.Activities.VikaARActivity;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ux.ArFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The media viewers (job 10) and the AR screen (job 11), opened by tapping a project's media as
 * the user does after a real login.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Every test opens this project; openSection searches the project list for this name.
     */
    private static final String PROJECT = "Torres del Parque";

    @Test
    public void picturesPageFromTheTappedOne() throws Exception {
        // Section 1 of the product list is the pictures grid.
        MainActivity activity = openSection(1, "FRAGMENT_RENDERS");
        AbsListView grid = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_RENDERS").getView().findViewById(R.id.grid);
        Intent intent = tap(activity, grid, 1);
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped position travels as IMAGE_POSITION so the pager can open on it.
        assertEquals(1, intent.getIntExtra("IMAGE_POSITION", -1));

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        ViewPager pager = player.findViewById(R.id.vp_pictures);
        // The pager shows every grid item and starts on the tapped one.
        assertEquals(grid.getAdapter().getCount(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void toursPlayOnYouTubeOrFromTheirFile() throws Exception {
        // A tour without a YouTube address, which plays its own file.
        ParseObject towers = ParseQuery.getQuery("Project").whereEqualTo("name", PROJECT).getFirst();
        // A seeded tour that has a videoUrl; its file is reused by the new tour below, so nothing
        // is uploaded.
        ParseObject seeded = ParseQuery.getQuery("Media").whereEqualTo("project", towers)
                .whereEqualTo("type", "tour").whereExists("videoUrl").getFirst();
        // A tour with the same file but no videoUrl, which the screen must play from its file.
        ParseObject fileTour = new ParseObject("Media");
        fileTour.put("project", towers);
        fileTour.put("type", "tour");
        // The time stamp keeps this caption apart from those of earlier runs.
        fileTour.put("caption", "Recorrido " + System.currentTimeMillis());
        fileTour.put("file", seeded.getParseFile("file"));
        fileTour.save();
        // The finally block deletes the added tour even when an assertion fails.
        try {
            MainActivity activity = openSection(2, "FRAGMENT_TOUR");
            AbsListView tours = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TOUR").getView().findViewById(R.id.lv_videos);

            // Items are found by object id, because the test does not fix the list order.
            Intent youTube = tap(activity, tours, indexOf(tours, seeded.getObjectId()));
            assertEquals("YOUTUBE_VIDEO", youTube.getStringExtra("MEDIA_TYPE"));
            MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, youTube).setup().get();
            ViewGroup container = player.findViewById(R.id.fl_youtube_container);
            // Waits until the container's first child, read as a TextView, shows the expected
            // video text.
            TestSupport.waitUntil(() -> container.getChildCount() > 0
                    && "YouTube video -UsJijm-P2M".equals(((TextView) container.getChildAt(0)).getText().toString()));

            Intent file = tap(activity, tours, indexOf(tours, fileTour.getObjectId()));
            assertEquals("VIDEO", file.getStringExtra("MEDIA_TYPE"));
            player = Robolectric.buildActivity(MediaPlayerActivity.class, file).setup().get();
            VideoView video = player.findViewById(R.id.vv_video);
            assertEquals(View.VISIBLE, video.getVisibility());
            // The file tour plays the seeded file's URL in the VideoView.
            assertEquals(seeded.getParseFile("file").getUrl(), shadowOf(video).getVideoURIString());
        } finally {
            fileTour.delete();
        }
    }

    @Test
    public void image360OpensInTheVrViewer() throws Exception {
        // Section 3 is the 360 image grid.
        MainActivity activity = openSection(3, "FRAGMENT_INMERSION");
        AbsListView grid = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_INMERSION").getView().findViewById(R.id.grid);
        Intent intent = tap(activity, grid, 0);
        assertEquals(VRImagesActivity.class.getName(), intent.getComponent().getClassName());

        VRImagesActivity viewer = Robolectric.buildActivity(VRImagesActivity.class, intent).setup().get();
        // Loading is over once the progress bar is hidden.
        TestSupport.waitUntil(() -> viewer.findViewById(R.id.determinateBar).getVisibility() == View.GONE);
        // A picture that failed to load shows a toast instead.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void video360PlaysInTheVrViewer() throws Exception {
        MainActivity activity = openSection(4, "FRAGMENT_VIDEO360");
        AbsListView grid = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_VIDEO360").getView().findViewById(R.id.grid);
        Intent intent = tap(activity, grid, 0);
        assertEquals(VRVideoActivity.class.getName(), intent.getComponent().getClassName());

        String url = ((Project.Render) grid.getAdapter().getItem(0)).getFile().getUrl();
        // Registers the URL with ShadowMediaPlayer as 60000 ms long with a 0 ms preparation delay,
        // so the viewer's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VRVideoActivity viewer = Robolectric.buildActivity(VRVideoActivity.class, intent).setup().get();
        ViewGroup video = viewer.findViewById(R.id.video_view);
        // The text starts with the URL and a newline; its end shows the length, where 60000 ms
        // reads as "/ 60.0 s".
        TestSupport.waitUntil(() -> ((TextView) video.getChildAt(0)).getText().toString().startsWith(url + "\n"));
        assertTrue(((TextView) video.getChildAt(0)).getText().toString().endsWith("/ 60.0 s"));
        assertEquals(View.GONE, viewer.findViewById(R.id.determinateBar).getVisibility());
    }

    @Test
    public void arItemIsDownloadedUnzippedAndPlaced() throws Exception {
        // On a device both name the same folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // Storage, camera and internet are granted up front, so the download path runs without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        MainActivity activity = openSection(5, "FRAGMENT_AR");
        AbsListView grid = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AR").getView().findViewById(R.id.grid);
        // The cached zip is named by the first item's object id.
        String id = ((Project.Render) grid.getAdapter().getItem(0)).getObjectId();
        File zip = new File("/sdcard/VikaSolutions/" + id + ".zip");
        File model = new File("/sdcard/VikaSolutions/Nativo/Nativo.sfb");
        // A broken zip left in the cache is told, and no progress dialog stays over the screen.
        ByteArrayOutputStream broken = new ByteArrayOutputStream();
        // A zip with one entry of 4096 bytes from Random(1), so the bytes are the same on every
        // run.
        try (ZipOutputStream out = new ZipOutputStream(broken)) {
            out.putNextEntry(new ZipEntry("Nativo/Nativo.sfb"));
            byte[] noise = new byte[4096];
            new Random(1).nextBytes(noise);
            out.write(noise);
        }
        // Only the first 1000 bytes are written, which cuts the zip off inside its entry so it
        // cannot be unzipped.
        Files.write(zip.toPath(), Arrays.copyOf(broken.toByteArray(), 1000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The failure shows the download-exception toast and leaves the shared progress dialog
        // null.
        assertEquals(activity.getString(R.string.dowloading_file_exception), ShadowToast.getTextOfLatestToast());
        assertNull(VikaDialogs.progressDialog);
        // Removing both files means the next tap finds no cached copy.
        zip.delete();
        model.delete();

        // Denied permissions are told in a dialog.
        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 1001 with three denied results; the permission names are left null.
        activity.onRequestPermissionsResult(1001, new String[3], new int[]{denied, denied, denied});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.provide_permissions),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Download and unzip finish before the AR activity is queued, so this waits for it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VikaARActivity.class.getName(), intent.getComponent().getClassName());
        // filePath matches both the zip entry name and the model's place under the VikaSolutions
        // folder.
        assertEquals("Nativo/Nativo.sfb", intent.getStringExtra("filePath"));
        // Both the downloaded zip and the unzipped model now exist on disk.
        assertTrue(zip.isFile() && model.isFile());

        VikaARActivity ar = Robolectric.buildActivity(VikaARActivity.class, intent).setup().get();
        View place = ar.findViewById(R.id.fa_ava_action);
        // Placing hides the button and adds an AnchorNode as the scene's first child.
        place.performClick();
        TestSupport.waitUntil(() -> place.getVisibility() == View.GONE);
        ArFragment scene = (ArFragment) ar.getSupportFragmentManager().findFragmentById(R.id.f_ava_scene);
        assertTrue(scene.getArSceneView().getScene().getChildren().get(0) instanceof AnchorNode);
    }

    @Test
    public void longPressOnTheLoginLogoOpensAr() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A long press on the login logo opens AR with no login.
        login.findViewById(R.id.iv_vila_AR).performLongClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(VikaARActivity.class.getName(), intent.getComponent().getClassName());

        // Denied permissions are not asked for again; once granted, the AR scene starts.
        VikaARActivity ar = Robolectric.buildActivity(VikaARActivity.class, intent).setup().get();
        // Setup makes the permission request; it is kept so the test can answer it and compare it
        // later.
        ShadowActivity.PermissionsRequest asked = shadowOf(ar).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        ar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // A real 1.5 s pause before checking that the denial led to no new request.
        Thread.sleep(1500);
        TestSupport.waitUntil(() -> true);
        // The same request object means nothing was asked after the denial.
        assertSame(asked, shadowOf(ar).getLastRequestedPermission());
        // Without permissions the place button gets no click listener.
        assertFalse(ar.findViewById(R.id.fa_ava_action).hasOnClickListeners());

        // Grants in the shadow application as well, so permission checks agree with the granted
        // answers below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        ar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // The click listener appears once the granted answers let the scene start.
        TestSupport.waitUntil(() -> ar.findViewById(R.id.fa_ava_action).hasOnClickListeners());
    }

    /** Logs in as the seller, opens the project and taps the section at the position. */
    private static MainActivity openSection(int position, String tag) throws Exception {
        // Clears the cached user and project list so each test loads them for this login.
        User.setUser(null);
        Project.setProjectList(null);
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbsListView projects = activity.findViewById(R.id.lv_projects_container);
        TestSupport.waitUntil(() -> projects.getAdapter() != null && projects.getChildCount() > 0);
        // Scans every row and keeps the last one named PROJECT.
        int row = -1;
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            if (PROJECT.equals(((Project) projects.getAdapter().getItem(i)).getName())) {
                row = i;
            }
        }
        projects.performItemClick(projects.getChildAt(row), row, row);
        Fragment products = TestSupport.waitForFragment(activity, "FRAGMENT_PRODUCTS");
        AbsListView sections = products.getView().findViewById(R.id.lv_products_container);
        // Waits until the section exists as a child view; position serves as both child index and
        // adapter position.
        TestSupport.waitUntil(() -> sections.getChildCount() > position);
        sections.performItemClick(sections.getChildAt(position), position, position);
        TestSupport.waitForFragment(activity, tag);
        return activity;
    }


    /**
     * Finds an item by object id; fail() throws, so the -1 return only satisfies Java's rule that
     * the method returns a value.
     */
    private static int indexOf(AbsListView list, String objectId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (objectId.equals(((Project.Render) list.getAdapter().getItem(i)).getObjectId())) {
                return i;
            }
        }
        fail("no item " + objectId);
        return -1;
    }

    /** Taps the item at the position and returns the activity it started. */
    private static Intent tap(MainActivity activity, AbsListView list, int position) {
        // Selecting scrolls the item into the list, and idling the main looper runs the layout
        // that creates its view.
        list.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Children are indexed from the first visible position; e.g. position 7 with first visible
        // 5 is child 2.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(item);
        list.performItemClick(item, position, position);
        // null when nothing was started, hence the check below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
