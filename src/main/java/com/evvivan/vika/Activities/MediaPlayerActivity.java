/*
 * onCreate reads the media type and the video address, then one of showPictures, showVideo or
 * showYouTubeVideo makes its own view visible and fills it. The picture and file-video paths
 * finish inside onCreate. The YouTube path is split: the player fragment calls
 * onInitializationSuccess later, which is why the address is kept in a field rather than a local.
 */
package com.evvivan.vika.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one project medium according to the "MEDIA_TYPE" extra: "render" and "planta-grafica"
 * page through the pictures of "PICTURE_LIST", starting at "IMAGE_POSITION"; "YOUTUBE_VIDEO"
 * plays the YouTube video whose address is "Video_Url"; "VIDEO" plays the file at "Video_Url".
 */
public class MediaPlayerActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Set in onCreate before any show method runs; null when the intent has no "Video_Url" extra.
     */
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        String mediaType = getIntent().getStringExtra("MEDIA_TYPE");
        videoUrl = getIntent().getStringExtra("Video_Url");

        // The literal is the receiver of equals, so a missing "MEDIA_TYPE" is not an error: null,
        // "render", "planta-grafica" and any other value all reach showPictures.
        if ("YOUTUBE_VIDEO".equals(mediaType)) {
            showYouTubeVideo();
        } else if ("VIDEO".equals(mediaType)) {
            showVideo();
        } else {
            showPictures();
        }
    }

    @SuppressWarnings("unchecked")
    private void showPictures() {
        // The list arrives serialized in the intent, and the cast cannot be checked at run time,
        // hence the suppression above.
        List<Project.Render> pictures = (List<Project.Render>) getIntent().getSerializableExtra("PICTURE_LIST");
        ViewPager vp_pictures = findViewById(R.id.vp_pictures);
        vp_pictures.setVisibility(View.VISIBLE);
        vp_pictures.setAdapter(new PicturesAdapter(pictures));
        // Runs after setAdapter so the pager already knows its page count; without the extra the
        // first page is shown.
        vp_pictures.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION", 0));
    }

    private void showVideo() {
        VideoView vv_video = findViewById(R.id.vv_video);
        vv_video.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the play, pause and seek controls over it.
        mediaController.setAnchorView(vv_video);
        vv_video.setMediaController(mediaController);
        vv_video.setVideoURI(Uri.parse(videoUrl));
        vv_video.start();
    }

    /**
     * The player is created here; onInitializationSuccess loads the video.
     */
    private void showYouTubeVideo() {
        findViewById(R.id.fl_youtube_container).setVisibility(View.VISIBLE);
        YouTubePlayerSupportFragment youtubeFragment = new YouTubePlayerSupportFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_youtube_container, youtubeFragment)
                .commit();
        // The listener is this activity, so success and failure both come back to the callbacks
        // below.
        youtubeFragment.initialize(getString(R.string.youtube_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        // Same video id extraction as VRVideoActivity: the text after a known YouTube prefix, up
        // to '#', '&', '?' or a newline. When no prefix matches, no video is loaded.
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = pattern.matcher(videoUrl);
        // Example: for an address ending in "watch?v=abc123&t=10" the lookbehind matches
        // "watch?v=" and the character class stops at '&', so "abc123" is loaded; one ending in
        // "youtu.be/xyz?t=5" gives "xyz".
        if (matcher.find()) {
            youTubePlayer.loadVideo(matcher.group());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    /**
     * One full-screen picture per page, loaded from the render's file.
     */
    private class PicturesAdapter extends PagerAdapter {
        private List<Project.Render> pictures;

        PicturesAdapter(List<Project.Render> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view for each page; the pager keeps only pages near the current one and hands
            // the rest to destroyItem.
            ImageView imageView = new ImageView(MediaPlayerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A picture without a file leaves its page empty.
            try {
                Picasso.with(MediaPlayerActivity.this).load(pictures.get(position).getFile().getUrl()).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The pager expects the page's view to be in the container by the time instantiateItem
            // returns.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
