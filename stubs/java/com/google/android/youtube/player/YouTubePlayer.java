// Stand-in for the YouTube Android Player API's YouTubePlayer: the player a Provider hands out, and its callbacks.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Plays the video with this YouTube id. */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
